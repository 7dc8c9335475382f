/*
 * Renders one row of the add-to-album picker for files the user has already selected. The entry at
 * the given index is cast to AlbumItem and shown as a full-width selection row. Tapping the source
 * album only shows a toast saying the files are already there. Tapping any other album launches a
 * coroutine in the supplied scope. That coroutine picks a cover if one is needed, asks
 * AlbumsViewModel to add the files, and then shows a confirmation toast.
 */
package com.obrono.gcloudbackup.presentation.albums.components

import android.content.Context
import androidx.compose.foundation.layout.fillMaxWidth
import androidx.compose.foundation.lazy.LazyItemScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.Modifier
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.albums.model.AlbumItem
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumsViewModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.launch
import timber.log.Timber

internal class AlbumItemContent(
    private val items: List<*>,
    private val sourceAlbumId: Long?,
    private val context: Context,
    private val selectedFileIds: List<Long>,
    private val coroutineScope: CoroutineScope,
    private val viewModel: AlbumsViewModel,
    private val homeTabViewModel: HomeTabViewModel
) {
    @Composable
    fun invoke(scope: LazyItemScope, index: Int) {
        // The cast throws if this entry is not an AlbumItem, so callers must pass only indices
        // that point at albums.
        val item = items[index] as AlbumItem
        
        // Use the AlbumSelectionItem from AddToAlbumBottomSheet
        AlbumSelectionItem(
            album = item,
            onClick = {
                // Check if the selected album is the same as the source album
                if (sourceAlbumId != null && item.id == sourceAlbumId) {
                    Timber.d("AddToAlbumBottomSheet: Photo already in album ${item.id}, showing toast")
                    android.widget.Toast.makeText(
                        context,
                        context.getString(R.string.files_already_in_album),
                        android.widget.Toast.LENGTH_SHORT
                    ).show()
                } else {
                    // Add the selected files to the selected album
                    Timber.d("AddToAlbumBottomSheet: Adding ${selectedFileIds.size} files to album ${item.id}")
                    // The confirmation toast comes after the addFilesToAlbum call inside this same
                    // launched coroutine.
                    coroutineScope.launch {
                        // If album has no thumbnail and we're adding photos, use the first photo as thumbnail
                        val coverFileId = if (item.thumbnailPhotoId == null && selectedFileIds.isNotEmpty()) {
                            selectedFileIds.first()
                        } else {
                            null
                        }
                        
                        Timber.d("AddToAlbumBottomSheet: Album ${item.id} coverFileId logic - current: ${item.thumbnailPhotoId}, new: $coverFileId")
                        
                        viewModel.addFilesToAlbum(item.id, selectedFileIds, coverFileId)
                        
                        android.widget.Toast.makeText(
                            context,
                            context.getString(R.string.adding_to_album, item.name),
                            android.widget.Toast.LENGTH_SHORT
                        ).show()
                    }
                }
            },
            homeTabViewModel = homeTabViewModel,
            modifier = Modifier.fillMaxWidth()
        )
    }
}
