/*
 * Sorts the photo list newest-first once, then fills four category caches on the HomeTabViewModel
 * (all, favorites, images and videos) in parallel child coroutines. All four read the same sorted
 * list, and filtering keeps its order, so every category stays newest-first. Only after all of
 * them finish are the version stamps written and the ready flag set to true.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Build pre-sorted caches for each photo category
 */
suspend fun HomeTabViewModel.buildCacheInBackground(files: List<PhotoModel>) {
    val cacheStartTime = System.currentTimeMillis()
    Timber.d("HomeTabViewModel: Starting cache build for ${files.size} photos")

    // Sort once for all categories
    val sortedFiles = files.sortedByDescending { it.modificationDate }

    // coroutineScope suspends until every launched child completes, so the stamps and ready flag
    // below are never set while a cache is still being filled.
    coroutineScope {
        // Cache all pre-sorted categories
        launch {
            cachedSortedAllPhotos = sortedFiles
            Timber.d("HomeTabViewModel: Cached sorted all photos (${sortedFiles.size} items)")
        }

        launch {
            cachedSortedFavorites = sortedFiles.filter { it.isFavorite.toBoolean() }
            Timber.d("HomeTabViewModel: Cached sorted favorites (${cachedSortedFavorites?.size} items)")
        }

        launch {
            cachedSortedImages = sortedFiles.filter { !it.isVideo }
            Timber.d("HomeTabViewModel: Cached sorted images (${cachedSortedImages?.size} items)")
        }

        launch {
            cachedSortedVideos = sortedFiles.filter { it.isVideo }
            Timber.d("HomeTabViewModel: Cached sorted videos (${cachedSortedVideos?.size} items)")
        }
    }

    cacheVersion = System.currentTimeMillis()
    // List.hashCode depends on the elements and their order, so an equal photo list in the same
    // order gives the same value.
    lastDatabaseVersion = files.hashCode()

    // Cache is ready for use
    _cacheReady.value = true

    val cacheTime = System.currentTimeMillis() - cacheStartTime
    Timber.d("HomeTabViewModel: Cache built in ${cacheTime}ms for ${files.size} photos")
    Timber.d("HomeTabViewModel: Cache ready - version: $cacheVersion, dbVersion: $lastDatabaseVersion")
}
