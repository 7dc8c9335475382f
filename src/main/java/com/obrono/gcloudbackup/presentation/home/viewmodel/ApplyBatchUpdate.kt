/*
 * Merges changed photos into the full photo list by id, rebuilds the favorites list from that
 * merged list, then republishes every grouped view on the main dispatcher.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import timber.log.Timber

internal suspend fun HomeTabViewModel.applyBatchUpdate(updatedPhotos: List<PhotoModel>) {
    Timber.d("HomeTabViewModel: Batch updating ${updatedPhotos.size} photos in caches")
    // If two updates share an id, associateBy keeps the later one; ids absent from allPhotos are
    // dropped.
    val updatesMap = updatedPhotos.associateBy { it.id }
    allPhotos.forEachIndexed { index, photo ->
        updatesMap[photo.id]?.let { updatedPhoto ->
            allPhotos[index] = updatedPhoto
        }
    }
    favoritePhotos = allPhotos.filter { it.isFavorite.toBoolean() }
    withContext(Dispatchers.Main) {
        publishPhotoGroups()
    }
    Timber.d("HomeTabViewModel: Batch update completed for ${updatedPhotos.size} photos")
}
