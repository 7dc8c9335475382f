package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * Asks for a verification code to be sent to email.
 */
data class VerificationCodeRequest(
    @SerializedName("email") val email: String
)
