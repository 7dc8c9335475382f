/*
 * Toggles a photo's favorite flag optimistically. The caches get the flipped copy first, then
 * setFavoriteUseCase is collected with UpdatePhotoFavoriteCollector, which restores the original
 * photo on an error result. Any exception thrown in the block also puts the original photo back
 * into the caches.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

internal suspend fun HomeTabViewModel.applyPhotoFavoriteUpdate(photo: PhotoModel) {
    try {
        val newFavoriteStatus = !photo.isFavorite.toBoolean()
        Timber.d("HomeTabViewModel: updatePhoto called for ${photo.id}")
        // Optimistic update: Update cache immediately for fast UI feedback
        val updatedPhoto = photo.copy(isFavorite = if (newFavoriteStatus) 1 else 0)
        updatePhotosInCachesBatch(listOf(updatedPhoto))
        // Background backend sync
        setFavoriteUseCase.single(photo.id, newFavoriteStatus)
            .collect(UpdatePhotoFavoriteCollector(photo, this))
    } catch (e: Exception) {
        Timber.e(e, "HomeTabViewModel: Error updating photo ${photo.id}: ${e.message}")
        // Revert to original state on exception
        updatePhotosInCachesBatch(listOf(photo))
    }
}
