/*
 * Request to check a one-time code for an email; type defaults to 1.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class ValidateVerificationCodeRequest(
    @SerializedName("email") val email: String,
    @SerializedName("type") val type: Int = 1,
    @SerializedName("OTP") val otp: String,
)
