package com.obrono.genie9_backup_mobile.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Request body for the token refresh API endpoint. Callers name the stored refresh token either
 * token or refreshToken; the server reads whichever is set.
 */
data class RefreshTokenRequest(
    @SerializedName("token")
    val token: String? = null,
    @SerializedName("refreshToken")
    val refreshToken: String? = null
)
