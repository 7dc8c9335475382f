package com.obrono.gcloudbackup.data.remote.dto

import com.google.gson.annotations.SerializedName

/**
 * Request body for deleting the account. All fields are optional.
 */
data class DeleteAccountRequest(
    @SerializedName("password") val password: String? = null,
    @SerializedName("reason")   val reason: String?   = null,
    @SerializedName("feedback") val feedback: String? = null
)
