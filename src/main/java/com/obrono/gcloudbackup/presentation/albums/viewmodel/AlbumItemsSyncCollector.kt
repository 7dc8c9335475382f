/*
 * Reacts to each state of the album-item sync flow by setting the view model's shared flags.
 * Success and Error both mark the sync settled and stop refreshing. Only Error clears loading
 * here, while Success leaves loading as it is. Any other state is ignored.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class AlbumItemsSyncCollector(
    private val viewModel: AlbumDetailsViewModel,
    private val albumId: Long
) : FlowCollector<RequestState<List<UserFileEntity>>> {
    override suspend fun emit(syncState: RequestState<List<UserFileEntity>>) {
        when (syncState) {
            is RequestState.Success -> {
                Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Album items synced successfully: ${syncState.data.size} items")

                // Log the album state after sync
                val album = viewModel.albumsUseCase.getAlbumById(albumId)
                Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Album AFTER sync: coverFileId=${album?.coverFileId}")
                // This matters for empty albums: the applier ends loading for an empty item list
                // only once its settled flag is true.
                viewModel._syncSettled.value = true
                viewModel._isRefreshing.value = false
                Timber.tag("AlbumDetailsViewModel").d("loadAlbumItems - Sync settled (Success)")
            }

            is RequestState.Error -> {
                Timber.tag("AlbumDetailsViewModel")
                    .e("loadAlbumItems - Error syncing album items: ${syncState.message}")
                viewModel._syncSettled.value = true
                viewModel._isRefreshing.value = false
                // Loading is cleared directly so that a failed sync cannot leave the screen
                // loading when the album has no items to show.
                viewModel._isLoading.value = false
                Timber.tag("AlbumDetailsViewModel")
                    .d("loadAlbumItems - Sync settled (Error), cleared loading")
            }

            else -> Unit
        }
    }
}
