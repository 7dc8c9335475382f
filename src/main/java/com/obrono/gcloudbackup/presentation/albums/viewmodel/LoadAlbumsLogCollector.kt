/*
 * Logs the outcome of album syncs without touching view model state: Success logs the album count,
 * Error its message, and Idle or Loading pass silently.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * An object, as it holds no state.
 */
internal object LoadAlbumsLogCollector : FlowCollector<RequestState<out List<AlbumEntity>>> {
    override suspend fun emit(value: RequestState<out List<AlbumEntity>>) {
        if (value is RequestState.Success) {
            Timber.tag("AlbumsViewModel").d("Background sync completed: ${value.data.size} albums")
        } else if (value is RequestState.Error) {
            Timber.tag("AlbumsViewModel").e("Background sync error: ${value.message}")
        }
    }
}
