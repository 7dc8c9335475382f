package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * Thumbnail photo with optional face crop URL
 */
data class ThumbnailPhoto(
    val fileId: Long,
    val thumbnailUrl: String?,           // Full photo thumbnail
    val faceThumbUrl: String? = null     // Face crop
)
