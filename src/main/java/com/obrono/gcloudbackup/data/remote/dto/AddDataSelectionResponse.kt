/*
 * Gson-mapped reply to adding a data selection; every field is nullable and defaults to an empty
 * string, 0 or false.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class AddDataSelectionResponse(
    @SerializedName("message")
    val message: String? = "",
    @SerializedName("error_code")
    val errorCode: Int? = 0,
    @SerializedName("result")
    val result: Boolean? = false
)
