/*
 * Groups a photo list into four views (all, favorites, images and videos), caches them and hands
 * them to the UI. When the list has more than 5000 files, the first 150 are grouped and shown
 * before the full run. The four full groupings start as separate async tasks in the given scope
 * and are all awaited. Their results are then stored together under one lock and applied on the
 * main thread. Any exception is logged, and the loading state is cleared on Main.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun HomeTabViewModel.processFiles(scope: CoroutineScope, filesCopy: List<PhotoModel>, filesHash: Int) {
    try {
        Timber.d("HomeTabViewModel: Processing ${filesCopy.size} files with progressive rendering")

        // The check is strict, so 5001 files take the early path and exactly 5000 do not.
        val isLargeDataset = filesCopy.size > 5000

        if (isLargeDataset) {
            Timber.d("HomeTabViewModel: Large dataset detected, showing first 150 photos immediately")
            val renderLimit = 150
            val firstRenderFiles = filesCopy.take(renderLimit)

            // This grouping runs in the caller's context, and only the display call below switches
            // to Main.
            val firstGroups = processPhotoGroups(firstRenderFiles)
            withContext(Dispatchers.Main) {
                displayFirstBatch(firstGroups, firstRenderFiles)
                Timber.d("HomeTabViewModel: First $renderLimit photos rendered")
            }
        }

        // The four groupings run in parallel in the caller's scope
        val allPhotosDeferred = scope.async { loadAllGroups(filesCopy) }

        val favoritePhotosDeferred = scope.async {
            loadFavoriteGroups(filesCopy)
        }

        val imagesDeferred = scope.async {
            loadImageGroups(filesCopy)
        }

        val videosDeferred = scope.async {
            loadVideoGroups(filesCopy)
        }

        // All four tasks were started before this first await. A failed task rethrows its
        // exception here, which skips the cache write and lands in the catch below.
        val processedAllGroups = allPhotosDeferred.await()
        val processedFavoriteGroups = favoritePhotosDeferred.await()
        val processedImageGroups = imagesDeferred.await()
        val processedVideoGroups = videosDeferred.await()

        // All five cache fields change under the same lock, so code synchronizing on
        // cachedPhotoGroups sees groups and a hash from a single run.
        synchronized(cachedPhotoGroups) {
            cachedPhotoGroups.clear()
            cachedPhotoGroups.putAll(processedAllGroups)
            lastProcessedHash = filesHash
            cachedFavoriteGroups = processedFavoriteGroups
            cachedImageGroups = processedImageGroups
            cachedVideoGroups = processedVideoGroups
        }

        withContext(Dispatchers.Main) {
            applyPhotoGroupUpdates(
                processedAllGroups,
                processedFavoriteGroups,
                processedImageGroups,
                processedVideoGroups,
                filesCopy,
                isLargeDataset
            )

            Timber.d("HomeTabViewModel: Cached ${processedAllGroups.size} groups")
            Timber.d("HomeTabViewModel: Cached ${processedFavoriteGroups.size} favorite groups")
            Timber.d("HomeTabViewModel: Cached ${processedImageGroups.size} image groups")
            Timber.d("HomeTabViewModel: Cached ${processedVideoGroups.size} video groups")

            if (isLargeDataset) {
                Timber.d("HomeTabViewModel: All ${filesCopy.size} photos loaded")
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Error processing files: ${e.message}")
        withContext(Dispatchers.Main) {
            // Clearing the loading state means a failed run does not leave the UI waiting.
            clearLoadingState()
        }
    }
}
