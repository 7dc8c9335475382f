package com.obrono.gcloudbackup.presentation.home.model

import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata

/**
 * Data model for shared album item metadata.
 *
 * Represents metadata for a single item shared in an album.
 */
data class SharedItemMetadata(
    // File Information
    val fileName: String,
    val fileExtension: String?,
    val fileSize: Long,

    // Thumbnails
    val smallThumbUrl: String?,
    val largeThumbUrl: String?,
    val videoThumbUrl: String?,

    // Device Information
    val deviceName: String?,
    val creationDate: Long?,
    val modificationDate: Long?,

    // Status Flags
    val isColdStorage: Boolean,
    val isCurrentUserOwner: Boolean,

    // Optional Detailed Metadata
    val gpsLatitude: Double? = null,
    val gpsLongitude: Double? = null,
    val location: String? = null,
    val width: Int? = null,
    val height: Int? = null,
    val make: String? = null,
    val model: String? = null,
    val dateTaken: String? = null
) {
    /**
     * Determines if the item should fall back to its large thumbnail.
     *
     * Applies only to non-videos in cold storage not owned by the current user
     * that have a large thumbnail URL.
     *
     * @param isVideo Whether the item is a video
     * @return true if should use the thumbnail fallback
     */
    fun canUseThumbnailFallback(isVideo: Boolean): Boolean {
        // For a non-owner item in cold storage, exactly one of this and isFullyRestricted is true.
        // For an owned or non-cold item both are false.
        return !isCurrentUserOwner &&
               isColdStorage &&
               !isVideo &&
               !largeThumbUrl.isNullOrEmpty()
    }

    /**
     * Determines if the item is fully restricted.
     *
     * Fully restricted items:
     * - Not owned by current user
     * - In cold storage
     * - Either videos OR items without a large thumbnail URL
     *
     * @param isVideo Whether the item is a video
     * @return true if fully restricted
     */
    fun isFullyRestricted(isVideo: Boolean): Boolean {
        // An empty large thumbnail URL counts as missing here, matching the isNullOrEmpty check in
        // canUseThumbnailFallback.
        return !isCurrentUserOwner &&
               isColdStorage &&
               (isVideo || largeThumbUrl.isNullOrEmpty())
    }

    /**
     * Converts to FileMetadata.
     *
     * @param isVideo Whether the item is a video
     * @return FileMetadata built from this item
     */
    fun toFileMetadata(isVideo: Boolean): FileMetadata {
        val canUseThumbnailFallback = canUseThumbnailFallback(isVideo)
        return FileMetadata(
            fileName = fileName,
            largeThumbUrl = if (canUseThumbnailFallback) largeThumbUrl
                          else (largeThumbUrl ?: videoThumbUrl),
            shouldFallBackToThumb = canUseThumbnailFallback
        )
    }
}
