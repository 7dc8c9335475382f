/*
 * Toggles favorites for many photos optimistically: the cached copies get the target flag first,
 * then one setFavoriteUseCase request carries an id-to-state map, and PhotoFavoriteCollector
 * receives its emissions along with the original photos.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

/**
 * Update photos using a single batch operation
 */
internal suspend fun HomeTabViewModel.updatePhotosBatch(photos: List<PhotoModel>, targetFavoriteState: Boolean) {
    try {
        Timber.d("HomeTabViewModel: updatePhotos called for ${photos.size} photos")
        // The model stores the flag as an Int, 1 or 0, while the request map uses the Boolean.
        val newFavoriteState = if (targetFavoriteState) 1 else 0
        // Show the new state right away; it is reverted if the request fails
        val optimisticPhotos = photos.map { photo ->
            photo.copy(isFavorite = newFavoriteState)
        }
        updatePhotosInCachesBatch(optimisticPhotos)
        val updates = photos.associate { photo ->
            photo.id to targetFavoriteState
        }
        setFavoriteUseCase(updates).collect(PhotoFavoriteCollector(photos, this, targetFavoriteState))
    } catch (e: Exception) {
        Timber.e(e, "Error in batch update")
        // copy() left the input photos unchanged, so writing them back replaces the optimistic
        // copies.
        updatePhotosInCachesBatch(photos)
        _errorMessage.value = context.getString(R.string.favorite_generic_error)
    }
}
