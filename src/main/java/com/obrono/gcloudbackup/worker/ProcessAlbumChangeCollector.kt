/*
 * Logs the outcome of updating one album's sharing status, keyed by the album id given at
 * construction. Success gives a debug line, errors give a warning or an error, and Loading and any
 * other state are ignored.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

private class ProcessAlbumChangeCollector(private val albumId: Long) : FlowCollector<RequestState<AlbumEntity>> {
    override suspend fun emit(value: RequestState<AlbumEntity>) {
        when (value) {
            is RequestState.Success -> {
                Timber.d("ProcessAlbumChange: Updated album $albumId sharing status")
            }
            is RequestState.Error -> {
                // The match ignores case. A null message fails both checks and falls through to
                // the error log.
                if (value.message?.contains("FOREIGN KEY", ignoreCase = true) == true ||
                    value.message?.contains("constraint", ignoreCase = true) == true) {
                    Timber.w("ProcessAlbumChange: Album $albumId references files not yet synced - will retry after file sync completes")
                } else {
                    Timber.e("ProcessAlbumChange: Failed to sync album sharing status: ${value.message}")
                }
            }
            else -> {}
        }
    }
}
