/*
 * Logs the result of an album sync flow through a single shared collector. A success logs how many
 * albums came back, an error logs its message, and every other state is ignored without logging.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumEntity
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal object AlbumSyncResultCollector : FlowCollector<RequestState<List<AlbumEntity>>> {
    override suspend fun emit(value: RequestState<List<AlbumEntity>>) {
        when (value) {
            is RequestState.Success -> {
                Timber.d("HomeTabViewModel: Albums synced after deletion: ${value.data.size} albums")
            }

            is RequestState.Error -> {
                Timber.e("HomeTabViewModel: Error syncing albums after deletion: ${value.message}")
            }

            else -> {}
        }
    }
}
