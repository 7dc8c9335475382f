/*
 * Keeps only media whose isFavorite value converts to true, and hands that subset to
 * processPhotoGroups to group it by date.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.common.toBoolean
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel

/**
 * Build grouped collection containing only favorited media.
 */
internal suspend fun HomeTabViewModel.loadFavoriteGroups(
    filesCopy: List<PhotoModel>
): Map<String, List<PhotoDateGroup>> {
    // Favorites
    val favorites = filesCopy.filter { it.isFavorite.toBoolean() }
    // With no favorites, the empty list is still passed on to be grouped rather than skipped.
    return processPhotoGroups(favorites)
}
