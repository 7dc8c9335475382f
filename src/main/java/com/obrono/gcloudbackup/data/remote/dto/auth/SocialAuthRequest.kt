/*
 * Request body for a social sign-in: provider and code are required, and every other field is
 * optional and defaults to null.
 */
package com.obrono.gcloudbackup.data.remote.dto.auth

import com.google.gson.annotations.JsonAdapter
import com.google.gson.annotations.SerializedName

/**
 * Gson writes this type through SocialAuthRequestSerializer, so the output keys and null handling
 * come from that class, not from these annotations.
 */
@JsonAdapter(SocialAuthRequestSerializer::class)
data class SocialAuthRequest(
    @SerializedName("provider")
    val provider: String,
    @SerializedName("code")
    val code: String,
    @SerializedName("redirect_uri")
    val redirectUri: String? = null,
    @SerializedName("name")
    val name: SocialAuthName? = null,
    @SerializedName("device")
    val device: SocialAuthDevice? = null,
    @SerializedName("referralCodeSource")
    val referralCodeSource: String? = null,
    @SerializedName("timeZone")
    val timeZone: Int? = null,
)
