package com.obrono.genie9_backup_mobile.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Response data class for the token refresh API endpoint
 */
data class RefreshTokenResponse(
    @SerializedName("message")
    val message: String?,
    @SerializedName("error_code")
    val errorCode: Int?,
    @SerializedName("result")
    val result: Boolean?,
    @SerializedName("data")
    val data: RefreshTokenResponseData?,
    @SerializedName("token")
    val token: String?,
    @SerializedName("refreshToken")
    val refreshToken: String?
)
