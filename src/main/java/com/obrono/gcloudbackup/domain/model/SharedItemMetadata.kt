package com.obrono.gcloudbackup.domain.model

/**
 * Metadata for a shared item.
 */
data class SharedItemMetadata(
    val name: String,
    val description: String?,
    val coverFileId: Long?,
    val photosCount: Int,
    val videosCount: Int,
    val totalSize: Long
)
