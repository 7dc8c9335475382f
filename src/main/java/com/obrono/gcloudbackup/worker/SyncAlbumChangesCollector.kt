/*
 * Collects the server's album-change results into a reference supplied by the caller, who reads
 * the list once collection ends. Loading is only logged, and an error is logged and then thrown.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.AlbumChangeEntity
import kotlinx.coroutines.flow.FlowCollector
import kotlin.jvm.internal.Ref
import timber.log.Timber

private class SyncAlbumChangesCollector(private val allChanges: Ref.ObjectRef<List<AlbumChangeEntity>>) :
    FlowCollector<RequestState<out List<AlbumChangeEntity>>> {
    override suspend fun emit(value: RequestState<out List<AlbumChangeEntity>>) {
        when (value) {
            is RequestState.Loading -> Timber.d("SyncAlbumChanges: Loading changes from server...")
            is RequestState.Success -> {
                // Each Success replaces the held list rather than appending to it, so a later
                // success overwrites an earlier one.
                allChanges.element = value.data
                Timber.d("SyncAlbumChanges: Received ${allChanges.element.size} changes from server")
            }
            is RequestState.Error -> {
                Timber.e("SyncAlbumChanges: Failed to fetch changes: ${value.message}")
                // Throwing from emit stops collection and reaches the caller of collect. The
                // shared reference keeps whatever it held before.
                throw Exception("Failed to fetch album changes: ${value.message}")
            }
            else -> {}
        }
    }
}
