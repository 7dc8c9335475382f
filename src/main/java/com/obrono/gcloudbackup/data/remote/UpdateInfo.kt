package com.obrono.gcloudbackup.data.remote

/**
 * In-App Update related data classes
 */
data class UpdateInfo(
    val isForceUpdateRequired: Boolean,
    val isRecommendedUpdate: Boolean,
    val minimumVersionCode: Int,
    val recommendedVersionCode: Int,
    val customMessage: String?
)
