package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

/**
 * Applies all grouped photo results to their respective StateFlows and adjusts
 * loading/initialization indicators based on whether data is available.
 */
internal fun HomeTabViewModel.applyPhotoGroupUpdates(
    allGroups: Map<String, List<PhotoDateGroup>>,
    favoriteGroups: Map<String, List<PhotoDateGroup>>,
    imageGroups: Map<String, List<PhotoDateGroup>>,
    videoGroups: Map<String, List<PhotoDateGroup>>,
    filesCopy: List<PhotoModel>,
    isLargeDataset: Boolean
) {
    // Update the all photos groups
    _photoGroups.value = allGroups
    // All four flows are set before the loading flags change, so isLoading never turns off ahead
    // of the groups it covers.
    _favoritePhotoGroups.value = favoriteGroups
    _imagePhotoGroups.value = imageGroups
    _videoPhotoGroups.value = videoGroups

    // Report how many files have been rendered.
    updatePartialStateFromRendered(filesCopy.size)

    // Update loading state
    if ((allGroups.isEmpty() && _isInitializing.value) || _isForceResyncing.value) {
        // Loading stays on while initialization finds nothing or a forced resync is running; an
        // empty resync result keeps it on.
        Timber.tag("DATABASE_LOAD_TAG").d("Database empty during initialization, keeping isLoading=true (sync may fetch data)")

        // If a forced resync already produced data, stop loading immediately.
        if (allGroups.isNotEmpty() && _isForceResyncing.value) {
            // Resetting the resync flag lets later updates take the normal branch below.
            _isForceResyncing.value = false
            _isLoading.value = false
        }
    } else {
        _isLoading.value = false

        // If this is a large dataset and we've loaded everything, log completion
        if (isLargeDataset) {
            Timber.d("HomeTabViewModel: Completed loading all ${allGroups.size} photos in background")
        } else {
            Timber.tag("DATABASE_LOAD_TAG").d("Data loaded, setting isLoading=false. Photo count: ${allGroups.size}")
        }
    }

    Timber.d(
        "HomeTabViewModel: Updated all photo groups - All: ${allGroups.size}, " +
                "Favorites: ${favoriteGroups.size}, Images: ${imageGroups.size}, Videos: ${videoGroups.size}"
    )
}
