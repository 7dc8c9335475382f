package com.obrono.genie9_backup_mobile.domain.model

import com.google.gson.annotations.SerializedName

/**
 * Nested data object containing user status information
 */
data class RefreshTokenResponseData(
    @SerializedName("isUserExpired")
    val isUserExpired: Boolean?,
    @SerializedName("userId")
    val userId: String?
)
