/*
 * Holds a JSON reply whose success flag is required and whose message and untyped data payload may
 * be absent.
 */
package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

data class UpdateLastUploadDateResponse(
    @SerializedName("success") val success: Boolean,
    @SerializedName("message") val message: String? = null,
    @SerializedName("data") val data: Any? = null,
)
