/*
 * Applies one changed photo to the view model's flat photo lists, then rebuilds the four grouped
 * views from it. The flat lists are updated first, on the calling coroutine. The grouped views are
 * then recomputed in parallel on the given scope, awaited together and published on the main
 * dispatcher in a fixed order.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun HomeTabViewModel.updatePhotoInCachesOptimized(scope: CoroutineScope, updatedPhoto: PhotoModel) {
    Timber.d("HomeTabViewModel: updatePhotoInCachesOptimized called for photo ${updatedPhoto.id}, isFavorite: ${updatedPhoto.isFavorite}")

    // This only replaces an existing entry, so a photo missing from allPhotos is not added here.
    val allIndex = allPhotos.indexOfFirst { it.id == updatedPhoto.id }
    if (allIndex >= 0) {
        allPhotos[allIndex] = updatedPhoto
        Timber.d("HomeTabViewModel: Updated allPhotos[$allIndex]")
    }

    // Favorites is the only list whose membership changes: a newly favorited photo is appended at
    // the end and an unfavorited one is dropped.
    if (updatedPhoto.isFavorite.toBoolean()) {
        val existingIndex = favoritePhotos.indexOfFirst { it.id == updatedPhoto.id }
        favoritePhotos = if (existingIndex >= 0) {
            favoritePhotos.map { if (it.id == updatedPhoto.id) updatedPhoto else it }
        } else {
            favoritePhotos + updatedPhoto
        }
    } else {
        favoritePhotos = favoritePhotos.filter { it.id != updatedPhoto.id }
    }

    // Only the list matching the photo's type is touched, and map keeps the size, so an id not
    // already present is ignored.
    if (!updatedPhoto.isVideo) {
        imagePhotos = imagePhotos.map { if (it.id == updatedPhoto.id) updatedPhoto else it }
    } else {
        videoPhotos = videoPhotos.map { if (it.id == updatedPhoto.id) updatedPhoto else it }
    }

    Timber.d("HomeTabViewModel: Updated filter lists - Favorites: ${favoritePhotos.size}, Images: ${imagePhotos.size}, Videos: ${videoPhotos.size}")

    // The job order fixes the positions in results as all, favorites, images, videos.
    val updateJobs = listOf(
        scope.async { updatePhotoInGroup(_photoGroups.value, updatedPhoto) },
        scope.async {
            if (updatedPhoto.isFavorite.toBoolean()) {
                ensurePhotoInGroups(_favoritePhotoGroups.value, updatedPhoto)
            } else {
                removePhotoFromGroups(_favoritePhotoGroups.value, updatedPhoto)
            }
        },
        scope.async {
            if (!updatedPhoto.isVideo) {
                updatePhotoInGroup(_imagePhotoGroups.value, updatedPhoto)
            } else {
                // A video leaves the image groups unchanged, but they are still returned so
                // results keeps four entries.
                _imagePhotoGroups.value
            }
        },
        scope.async {
            if (updatedPhoto.isVideo) {
                updatePhotoInGroup(_videoPhotoGroups.value, updatedPhoto)
            } else {
                _videoPhotoGroups.value
            }
        }
    )

    val results = updateJobs.awaitAll()

    // Groups are applied only after all four jobs finish, and on the main dispatcher.
    withContext(Dispatchers.Main) {
        applyPhotoGroups(results)
    }
}
