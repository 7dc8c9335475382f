package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Helper object for cold storage viewer mode restrictions
 */
object ColdStorageViewerHelper {

    /**
     * Check if a photo is restricted as cold storage
     *
     * A photo is restricted if:
     * - It is cold storage (isColdStorage == 1)
     * - We are in viewer mode
     *
     * @param photo The photo to check
     * @param isViewerMode Whether we are in viewer mode
     * @return true if the photo is restricted, false otherwise
     */
    fun isColdStorageFullyRestricted(photo: PhotoModel, isViewerMode: Boolean): Boolean {
        // Only restrict if we're in viewer mode
        if (!isViewerMode) return false

        // Restricted if cold storage
        return photo.isColdStorage == 1
    }

    /**
     * Check if a cold storage photo can use thumbnail fallback
     *
     * A photo can use thumbnail fallback if:
     * - It is cold storage (isColdStorage == 1)
     * - We are in viewer mode
     * - It is an image (not video)
     * - AND it has a large thumbnail
     *
     * @param photo The photo to check
     * @param isViewerMode Whether we are in viewer mode
     * @return true if the photo can use thumbnail fallback, false otherwise
     */
    fun canUseThumbnailFallback(photo: PhotoModel, isViewerMode: Boolean): Boolean {
        // Only applies if we're in viewer mode
        if (!isViewerMode) return false

        // Not applicable if not cold storage
        if (photo.isColdStorage != 1) return false

        // Videos cannot use thumbnail fallback
        if (photo.isVideo) return false

        // Can use thumbnail fallback if it has a large thumbnail
        return !photo.largeThumb.isNullOrEmpty()
    }

    /**
     * Analyze selected photos for cold storage viewer restrictions
     *
     * @param photos List of selected photos
     * @param isViewerMode Whether we are in viewer mode
     * @return Analysis result with counts of total, available, restricted, and thumbnail fallback
     */
    fun analyzeSelection(
        photos: List<PhotoModel>,
        isViewerMode: Boolean
    ): ColdStorageSelectionAnalysis {
        // Outside viewer mode nothing is restricted, so every photo counts as available.
        if (!isViewerMode) {
            return ColdStorageSelectionAnalysis(
                total = photos.size,
                available = photos.size,
                restricted = 0,
                thumbnailFallback = 0
            )
        }

        // Example: 10 photos, 4 of them cold storage, 1 of those an image with a large thumbnail.
        // This gives restricted 3, thumbnailFallback 1, available 7.
        var restrictedCount = 0
        var thumbnailFallbackCount = 0

        // Fallback requires the same viewer-mode and cold-storage conditions as restriction. So
        // each fallback photo is also counted as restricted, and the fallback count never exceeds
        // the restricted count.
        photos.forEach { photo ->
            if (isColdStorageFullyRestricted(photo, isViewerMode)) restrictedCount++
            if (canUseThumbnailFallback(photo, isViewerMode)) thumbnailFallbackCount++
        }

        // Photos with a thumbnail fallback are counted as restricted above, so they are moved back to available
        return ColdStorageSelectionAnalysis(
            total = photos.size,
            available = photos.size - restrictedCount + thumbnailFallbackCount,
            restricted = restrictedCount - thumbnailFallbackCount,
            thumbnailFallback = thumbnailFallbackCount
        )
    }

    /**
     * Filter photos to only include those available in viewer mode
     *
     * @param photos List of photos to filter
     * @param isViewerMode Whether we are in viewer mode
     * @return List of available photos
     */
    fun filterAvailablePhotos(
        photos: List<PhotoModel>,
        isViewerMode: Boolean
    ): List<PhotoModel> {
        // This returns the same list instance, not a copy.
        if (!isViewerMode) return photos

        // This keeps exactly the photos analyzeSelection counts as available, so the result size
        // equals that analysis's available count. Input order is preserved.
        return photos.filter { photo ->
            !isColdStorageFullyRestricted(photo, isViewerMode) ||
            canUseThumbnailFallback(photo, isViewerMode)
        }
    }
}
