/*
 * Handles each file list emitted from the database by refreshing the timeline range, building the
 * cache in a child coroutine while processFiles runs, and publishing the full list only after that
 * cache job finishes.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch

import timber.log.Timber

internal suspend fun HomeTabViewModel.handleDatabaseFiles(scope: CoroutineScope, files: List<PhotoModel>) {
    Timber.tag("DATABASE_LOAD_TAG").d("Database emitted ${files.size} files. isInitializing=${_isInitializing.value}, isLoading=${_isLoading.value}")
    Timber.d("HomeTabViewModel: Received ${files.size} files from database")

    refreshTimelineRange()
    // Launching in the caller's scope lets the cache build overlap with processFiles, while join
    // below keeps this function suspended until both are done.
    val cacheScopeJob = scope.launch {
        buildCacheInBackground(files)
    }

    processFiles(files)

    // The full list is only published once the cache has been built
    cacheScopeJob.join()

    updateAllPhotosList(files)
}
