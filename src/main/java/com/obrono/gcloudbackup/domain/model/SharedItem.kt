package com.obrono.gcloudbackup.domain.model

/**
 * Domain model for shared items.
 *
 * A shared item can be either a share link or an album.
 */
data class SharedItem(
    val type: SharedItemType,
    val id: Long,
    val shareToken: String,
    val isActive: Boolean,
    val createdAt: String,
    val filesCount: Int,
    val accessCount: Int,
    val lastAccessedAt: String?,
    val metadata: SharedItemMetadata?,
    val previewFiles: List<SharedItemPreviewFile>
) {
    /**
     * Derived from type on every read, so these flags always agree with type and are never both
     * true.
     */
    val isShareLink: Boolean get() = type == SharedItemType.SHARE_LINK
    val isAlbum: Boolean get() = type == SharedItemType.ALBUM
}
