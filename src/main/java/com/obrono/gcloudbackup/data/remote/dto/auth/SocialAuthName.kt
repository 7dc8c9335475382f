package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

/**
 * The user's name as the sign-in provider gives it (sent for apple-id only).
 */
data class SocialAuthName(
    @SerializedName("firstName")
    val firstName: String,
    @SerializedName("lastName")
    val lastName: String
)
