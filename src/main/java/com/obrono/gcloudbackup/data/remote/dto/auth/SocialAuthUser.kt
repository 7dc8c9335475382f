/*
 * User details from a social sign-in reply; every field is nullable, so a missing key leaves it
 * null.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.SerializedName

data class SocialAuthUser(
    @SerializedName("userid")
    val userId: String? = null,
    @SerializedName("email")
    val email: String? = null,
    @SerializedName("name")
    val name: String? = null,
)
