/*
 * Holds one media item's metadata for AI features, with optional thumbnail links and an integer
 * favourite flag that defaults to 0.
 */
package com.obrono.gcloudbackup.domain.model.ai

data class AIMediaFile(
    val id: Long,
    val name: String,
    val size: Long,
    val modificationDate: Long,
    val deviceId: Int,
    val userId: Int,
    val type: Int,
    val largeThumb: String? = null,
    val smallThumb: String? = null,
    val faceThumbUrl: String? = null,
    val isFavorite: Int = 0
)
