/*
 * Reply to a social sign-in, carrying the user, their token pair and flags for a new account and a
 * private email.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class SocialAuthResponse(
    @SerializedName("user")
    val user: SocialAuthUser,
    @SerializedName("token")
    val token: SocialAuthToken,
    @SerializedName("is_new")
    val isNew: Boolean,
    @SerializedName("is_private_email")
    val isPrivateEmail: Boolean,
)
