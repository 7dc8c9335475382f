/*
 * All three fields are typed nullable, so callers must null-check message, error_code and result
 * before use.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class RemoveForceResyncResponse(
    @SerializedName("message")
    val message: String?,

    @SerializedName("error_code")
    val errorCode: Int?,

    @SerializedName("result")
    val result: Boolean?
)
