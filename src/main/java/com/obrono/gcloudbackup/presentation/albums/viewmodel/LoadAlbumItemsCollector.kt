/*
 * Reacts to album-item sync states for one album: non-success states end early, with only Error
 * logged, while Success logs the item count and then reads the album back to log its cover file id
 * after the sync.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class LoadAlbumItemsCollector(private val viewModel: AlbumsViewModel, private val albumId: Long) : FlowCollector<RequestState<out List<UserFileEntity>>> {
    override suspend fun emit(value: RequestState<out List<UserFileEntity>>) {
        if (value !is RequestState.Success) {
            if (value is RequestState.Error) {
                Timber.tag("AlbumsViewModel").e("loadAlbumItems - Error syncing album items: ${value.message}")
            }
            return
        }
        Timber.tag("AlbumsViewModel").d("loadAlbumItems - Album items synced successfully: ${value.data.size} items")
        // A null album logs coverFileId=null.
        val album = viewModel.albumsUseCase.getAlbumById(albumId)
        Timber.tag("AlbumsViewModel").d("loadAlbumItems - Album AFTER sync: coverFileId=${album?.coverFileId}")
    }
}
