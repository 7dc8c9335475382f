package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.model.ai.PhotoSearchResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import timber.log.Timber

/**
 * Open photo viewer with search results.
 * Creates a PhotoViewerSnapshot from the current search results
 * and opens the photo with the specified ID.
 *
 * @param photoId The ID of the photo to open
 */
internal suspend fun AIChatViewModel.openPhotoViewerCoroutine(searchResult: PhotoSearchResult, photoId: Long) {
    try {
        val files = searchResult.files
        // An empty result returns before any snapshot is built, so the current snapshot value
        // stays unchanged.
        if (files.isEmpty()) {
            Timber.tag("AIChat").w("Cannot open viewer: No files in search result")
            return
        }

        val photos = files.map { it.toPhotoModel() }
        // Position in the mapped list, not the photo id: if photoId matches the third result,
        // initialIndex is 2. It is -1 when no result matches.
        val initialIndex = photos.indexOfFirst { it.id == photoId }

        if (initialIndex == -1) {
            Timber.tag("AIChat").w("Cannot open viewer: Photo $photoId not found in search result")
            return
        }

        val snapshot = PhotoViewerSnapshot(
            photos = photos,
            selectedPhotoIndex = initialIndex,
            selectedPhotoId = photoId,
            totalPhotosInDatabase = photos.size,
            snapshotCreatedAt = System.currentTimeMillis(),
            syncStatusAtCreation = SyncState.COMPLETED
        )

        // The snapshot is published only when photoId was found, so initialIndex here is always a
        // valid index into photos.
        _photoViewerSnapshot.value = snapshot
        Timber.tag("AIChat").d("Photo viewer snapshot created: ${photos.size} photos, index $initialIndex")
    } catch (e: Exception) {
        // Any exception is logged and swallowed. The snapshot is not updated on this path.
        Timber.tag("AIChat").e(e, "Error opening photo viewer")
    }
}
