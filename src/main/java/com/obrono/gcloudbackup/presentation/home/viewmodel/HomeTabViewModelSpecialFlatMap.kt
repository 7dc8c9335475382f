package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.emitAll

/**
 * Emits the photo groups flow that matches the active filter,
 * falling back to all photo groups for unknown filters.
 */
internal suspend fun HomeTabViewModel.emitGroupsFor(
    emitter: FlowCollector<Map<String, List<PhotoDateGroup>>>,
    activeFilter: String
) {
    // The match is exact and case-sensitive, so any other value shows all photos.
    when (activeFilter) {
        "Images" -> emitter.emitAll(_imagePhotoGroups)
        "Videos" -> emitter.emitAll(_videoPhotoGroups)
        "All" -> emitter.emitAll(_photoGroups)
        "Favorites" -> emitter.emitAll(_favoritePhotoGroups)
        else -> emitter.emitAll(_photoGroups)
    }
}
