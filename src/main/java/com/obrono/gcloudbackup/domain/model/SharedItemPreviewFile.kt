package com.obrono.gcloudbackup.domain.model

/**
 * Preview file for a shared item.
 */
data class SharedItemPreviewFile(
    val id: Long,
    val name: String,
    val type: Int,
    val smallThumb: String?,
    val largeThumb: String?,
    val videoThumb: String?
)
