package com.obrono.gcloudbackup.presentation.home.model

import com.obrono.gcloudbackup.domain.model.SyncState

/**
 * Immutable snapshot of photo data for PhotoViewer.
 *
 * **Purpose:**
 * Captures a fixed list of photos together with the selected photo's index and ID,
 * so the selection can be checked against the photo at that index.
 *
 * **Usage:**
 * ```kotlin
 * val snapshot = PhotoViewerSnapshot(
 *     photos = currentPhotoList,
 *     selectedPhotoIndex = clickedIndex,
 *     selectedPhotoId = currentPhotoList[clickedIndex].id,
 *     totalPhotosInDatabase = totalCount,
 *     snapshotCreatedAt = System.currentTimeMillis(),
 *     syncStatusAtCreation = syncState
 * )
 *
 * val selectedPhoto = snapshot.getSelectedPhoto()
 * ```
 *
 * **Memory Note:**
 * Holds a strong reference to the photos list; the estimate used is ~100 bytes per photo.
 *
 * @property photos Snapshot of all photos
 * @property selectedPhotoIndex Index of the selected photo (0-based)
 * @property selectedPhotoId ID of the selected photo (for stability checks)
 * @property totalPhotosInDatabase Total photo count from database
 * @property snapshotCreatedAt Timestamp when snapshot was created
 * @property syncStatusAtCreation Sync status when snapshot was created
 * @property lastUpdatedAt Last update timestamp; defaults to snapshotCreatedAt
 */
data class PhotoViewerSnapshot(
    val photos: List<PhotoModel>,
    val selectedPhotoIndex: Int,
    val selectedPhotoId: Long,
    val totalPhotosInDatabase: Int,
    val snapshotCreatedAt: Long,
    val syncStatusAtCreation: SyncState, // Sync status when snapshot was created
    val lastUpdatedAt: Long = snapshotCreatedAt
) {
    /**
     * Returns the selected photo, or null if the index is out of range.
     *
     * @return Selected photo or null if index out of range
     */
    fun getSelectedPhoto(): PhotoModel? {
        // The range check also covers a negative index and an empty list, so both return null
        // instead of throwing.
        return if (selectedPhotoIndex in photos.indices) {
            photos[selectedPhotoIndex]
        } else {
            null
        }
    }

    /**
     * Returns true if the photo at selectedPhotoIndex has the selected photo ID.
     *
     * @return true if selected photo ID matches the photo at selectedPhotoIndex
     */
    fun isValid(): Boolean {
        val selectedPhoto = getSelectedPhoto()
        // An out-of-range index gives null, which never equals the Long ID, so the snapshot is
        // invalid. It is also invalid when the list order no longer puts the selected ID at that
        // index.
        return selectedPhoto?.id == selectedPhotoId
    }

    /**
     * Returns memory usage estimate for debugging.
     *
     * @return Approximate memory usage in human-readable format
     */
    fun getMemoryInfo(): String {
        val photoCount = photos.size
        val bytesPerPhoto = 100 // Rough estimate
        // Int arithmetic over a fixed per-photo guess, e.g. 2,500 photos × 100 = 250,000 bytes;
        // the real list size is not measured.
        val totalBytes = photoCount * bytesPerPhoto

        return "Snapshot: $photoCount photos, $totalBytes bytes approx"
    }
}
