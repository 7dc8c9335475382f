/*
 * Logs each files-changes request state it receives and does nothing else with it. Because it is a
 * stateless object, one instance can collect any flow of RequestState<GetFilesChangesResponse>.
 */
package com.obrono.gcloudbackup.data.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetFilesChangesResponse

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal object FilesChangesFlowCollector : FlowCollector<RequestState<GetFilesChangesResponse>> {
    override suspend fun emit(value: RequestState<GetFilesChangesResponse>) {
        when (value) {
            is RequestState.Success -> {
                // A null change list is logged as zero changes.
                val count = value.data.filesChanges?.size ?: 0
                Timber.d("FileRepositoryImpl: Files changes sync completed. Total changes: $count")
            }

            is RequestState.Error -> {
                Timber.e("FileRepositoryImpl: Files changes sync failed: ${value.message}")
            }

            is RequestState.Loading -> {
                Timber.d("FileRepositoryImpl: Files changes sync in progress...")
            }

            // Idle is matched by equality rather than with is, so it is a single value and not a
            // subtype.
            RequestState.Idle -> {
                Timber.d("FileRepositoryImpl: Files changes idle state")
            }
        }
    }

}
