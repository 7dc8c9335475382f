/*
 * Logs each state emitted by an album-sync flow: a success reports how many albums came back, an
 * error reports its message, and any other state is logged as is.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Flow collector for album sync state logging.
 */
internal object AlbumSyncCollector : FlowCollector<RequestState<List<AlbumEntity>>> {
    /**
     * The object holds no state, so the same instance can be passed to collect on every run.
     */
    override suspend fun emit(state: RequestState<List<AlbumEntity>>) {
        when (state) {
            is RequestState.Success -> Timber.d("SyncFilesWorker: Successfully synced ${state.data.size} albums")
            is RequestState.Error -> Timber.e("SyncFilesWorker: Failed to sync albums: ${state.message}")
            else -> Timber.d("SyncFilesWorker: Album sync state: $state")
        }
    }
}
