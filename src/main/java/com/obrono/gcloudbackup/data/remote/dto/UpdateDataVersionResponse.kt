/*
 * Gson maps a JSON reply with a required success flag and an optional message and error code onto
 * this class.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateDataVersionResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("error_code") val errorCode: Int? = null,
)
