/*
 * Publishes four precomputed group maps to their state holders by position: all, favorites,
 * images, videos. A list with fewer than four entries throws.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import timber.log.Timber

internal fun HomeTabViewModel.applyPhotoGroups(photoGroups: List<Map<String, List<PhotoDateGroup>>>) {
    _photoGroups.value = photoGroups[0]
    _favoritePhotoGroups.value = photoGroups[1]
    _imagePhotoGroups.value = photoGroups[2]
    _videoPhotoGroups.value = photoGroups[3]
    Timber.d("HomeTabViewModel: All photo groups updated with new favorite status")
}
