/*
 * Renders one cell of the create-album photo grid. It reads the photo at the given index and
 * passes its id, its video flag and a click handler to PhotoThumbnailItem. The click handler comes
 * from createPhotoClickAction, which receives the item and the state holders passed into the
 * class.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.foundation.lazy.grid.LazyGridItemScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.remember

import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel

/**
 * Content of a single cell in the create-album photo grid: shows the photo thumbnail
 * with a click action that is remembered per item and state holders.
 * */
class CreateAlbumGridItemContent(
    private val items: List<PhotoModel>,
    private val remainingFileIds: MutableState<List<Long?>>,
    private val selectedCoverFileId: MutableState<Long?>,
    private val homeTabViewModel: HomeTabViewModel,
    private val showCancelCreationDialog: MutableState<Boolean>
) {
    
    @Composable
    operator fun LazyGridItemScope.invoke(index: Int) {
        // The index must be below items.size, or the lookup throws.
        val item = items[index]
        val photoId = item.id
        val isVideo = item.isVideo()
        // Recomposition reuses the same handler until the item or one of the two keyed state
        // holders changes.
        val onPhotoClick = remember(remainingFileIds, item, selectedCoverFileId) {
            createPhotoClickAction(
                item,
                remainingFileIds,
                showCancelCreationDialog,
                selectedCoverFileId
            )
        }
        
        PhotoThumbnailItem(
            photoId = photoId,
            isVideo = isVideo,
            onClick = onPhotoClick,
            homeTabViewModel = homeTabViewModel
        )
    }
    
}
