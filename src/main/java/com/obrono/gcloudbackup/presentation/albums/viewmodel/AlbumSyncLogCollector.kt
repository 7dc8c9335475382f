/*
 * Logs how an album sync after a deletion ended: success logs the number of albums returned and
 * error logs its message.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

/**
 * Loading and Idle states match neither branch and are not logged.
 */
val AlbumSyncLogCollector: FlowCollector<RequestState<List<AlbumEntity>>> = FlowCollector { state ->
    if (state is RequestState.Success) {
        Timber.tag("AlbumDetailsViewModel")
            .d("Albums synced after deletion: ${state.data.size} albums updated")
    } else if (state is RequestState.Error) {
        Timber.tag("AlbumDetailsViewModel")
            .e("Error syncing albums after deletion: ${state.message}")
    }
}
