/*
 * Groups the cached photos four ways (all, favorites, images only, videos only) through
 * processPhotoGroups.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

internal suspend fun HomeTabViewModel.publishPhotoGroups() {
    val groupedAll = processPhotoGroups(allPhotos)
    val groupedFavorites = processPhotoGroups(favoritePhotos)
    val groupedImages = processPhotoGroups(allPhotos.filter { !it.isVideo })
    val groupedVideos = processPhotoGroups(allPhotos.filter { it.isVideo })
    // The state holders are assigned only after all four groupings are computed.
    _photoGroups.value = groupedAll
    _favoritePhotoGroups.value = groupedFavorites
    _imagePhotoGroups.value = groupedImages
    _videoPhotoGroups.value = groupedVideos
}
