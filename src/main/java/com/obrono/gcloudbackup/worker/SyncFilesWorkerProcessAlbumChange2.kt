/*
 * Logs how creating metadata for one album turned out, as a FlowCollector. A Success is logged as
 * created. An Error whose message contains "FOREIGN KEY" or "constraint", in any case, is logged
 * as a warning that the album's files are not yet synced. Any other error, including one with a
 * null message, is logged as an error.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ProcessAlbumChange2(private val albumId: Long) :
    FlowCollector<RequestState<AlbumEntity>> {
    /**
     * It only logs and never throws, so every state is consumed and Loading and Idle do nothing.
     */
    override suspend fun emit(value: RequestState<AlbumEntity>) {
        when (value) {
            is RequestState.Success -> {
                Timber.d("ProcessAlbumChange: Created album $albumId metadata")
            }

            is RequestState.Error -> {
                // FOREIGN KEY or constraint errors mean photo files haven't been synced yet
                if (value.message?.contains("FOREIGN KEY", ignoreCase = true) == true ||
                    value.message?.contains("constraint", ignoreCase = true) == true
                ) {
                    Timber.w("ProcessAlbumChange: Album $albumId references files not yet synced - will retry after file sync completes")
                } else {
                    Timber.e("ProcessAlbumChange: Failed to sync album metadata: ${value.message}")
                }
            }

            else -> {}
        }
    }
}
