/*
 * Applies each load state of a shared album's items to the view model. Success publishes the items
 * and clears loading and refreshing. Error only clears those two flags. Loading and Idle change
 * nothing. After a Success, an album flagged as shared is also saved as an opened shared item
 * under its token; a failure there is only logged and leaves the loaded items in place.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import com.obrono.gcloudbackup.domain.model.AlbumFileItem
import com.obrono.gcloudbackup.domain.model.SharedItemType
import timber.log.Timber

internal class SharedAlbumStateHandler(
    private val viewModel: AlbumDetailsViewModel,
    private val album: AlbumEntity,
    private val token: String,
    private val albumOwnerName: String?
) {
    suspend operator fun invoke(state: RequestState<List<AlbumFileItem>>) {
        when (state) {
            is RequestState.Loading -> Unit
            is RequestState.Idle -> Unit
            is RequestState.Success -> {
                // Items are published before the shared-album check, so non-shared albums still
                // show their items.
                viewModel._albumItems.value = state.data
                viewModel._isLoading.value = false
                viewModel._isRefreshing.value = false
                Timber.tag("AlbumDetailsViewModel").d("Loaded ${state.data.size} items for shared album")

                // Save this album as an opened shared item only if it's actually a shared album
                if (!viewModel._isSharedAlbum.value) return

                try {
                    val previewFiles = viewModel.buildAlbumPreviewFiles(state.data, album.coverFileId)
                    // filesCount comes from the album entity's counts, not from the loaded list:
                    // for example, 3 photos and 2 videos give 5 even if fewer items loaded.
                    viewModel.saveOpenedSharedItemUseCase(
                        token = token,
                        type = SharedItemType.ALBUM.value,
                        filesCount = album.photosCount + album.videosCount,
                        name = album.name,
                        previewFiles = previewFiles,
                        ownerName = albumOwnerName
                    )
                    Timber.tag("AlbumDetailsViewModel").d("Saved/updated opened shared album: ${album.name} with ${previewFiles.size} preview files")
                } catch (e: Exception) {
                    Timber.tag("AlbumDetailsViewModel").e(e, "Failed to save opened shared album")
                }
            }

            is RequestState.Error -> {
                // Items are not cleared here, so a list that is already shown stays visible after
                // an error.
                viewModel._isLoading.value = false
                viewModel._isRefreshing.value = false
                Timber.tag("AlbumDetailsViewModel").e("Error loading shared album items: ${state.message}")
            }
        }
    }
}
