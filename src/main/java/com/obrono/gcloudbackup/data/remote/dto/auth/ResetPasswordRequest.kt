/*
 * Serializes a password reset under the annotated JSON keys: user name, otp value, and the new
 * password given twice.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class ResetPasswordRequest(
    @SerializedName("userName")
    val userName: String,

    @SerializedName("otp")
    val otp: String,

    @SerializedName("newPassword")
    val newPassword: String,

    @SerializedName("confirmNewPassword")
    val confirmNewPassword: String
)
