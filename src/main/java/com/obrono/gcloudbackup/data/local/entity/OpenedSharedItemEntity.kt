/*
 * Record of a shared item opened by its share token, holding the first-open time, owner, file
 * count and inline preview files.
 */
package com.obrono.gcloudbackup.data.local.entity

import com.obrono.gcloudbackup.domain.model.SharedItemPreviewFile

data class OpenedSharedItemEntity(
    val shareToken: String,
    val type: Int,
    val firstOpenedAt: Long,
    val ownerName: String? = null,
    val filesCount: Int,
    // Denormalized preview
    val previewFiles: List<SharedItemPreviewFile> = emptyList(),
    val name: String? = null
)
