/*
 * Builds the per-index item lambda for a lazy photo grid. Each call reads the photo at that index
 * and marks it selected when its id is in selectedPhotoIds. It then renders PhotoGridItem and
 * passes the three optional view models through unchanged.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.ai.viewmodel.AISearchResultsViewModel
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel.SharedFilesViewModel

/**
 * Click and long-press handlers are wrapped in remember, keyed on the handler and the photo. Each
 * cell therefore keeps the same lambda instance across recompositions until either key changes.
 * The index must lie within photos.
 */
fun PhotoGridItemContent(
    photos: List<PhotoModel>,
    selectedPhotoIds: Set<Any?>,
    isMultiSelectMode: Boolean,
    onPhotoClick: (PhotoModel) -> Unit,
    albumDetailsViewModel: AlbumDetailsViewModel?,
    sharedFilesViewModel: SharedFilesViewModel?,
    aiSearchResultsViewModel: AISearchResultsViewModel?,
    onPhotoLongPress: (PhotoModel) -> Unit
): @Composable LazyGridItemScope.(Int) -> Unit = { index ->
    val item = photos[index]
    val isSelected = selectedPhotoIds.contains(item.id)
    PhotoGridItem(
        photo = item,
        isMultiSelectMode = isMultiSelectMode,
        isSelected = isSelected,
        onPhotoClick = remember(onPhotoClick, item) {
            { onPhotoClick(item) }
        },
        albumDetailsViewModel = albumDetailsViewModel,
        sharedFilesViewModel = sharedFilesViewModel,
        aiSearchResultsViewModel = aiSearchResultsViewModel,
        onPhotoLongPress = remember(onPhotoLongPress, item) {
            { onPhotoLongPress(item) }
        }
    )
}
