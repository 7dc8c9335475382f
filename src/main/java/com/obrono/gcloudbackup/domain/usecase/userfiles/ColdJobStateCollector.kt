/*
 * Logs each state a cold-job initiation request emits, tagging messages with the file count and
 * job ID given at construction; it keeps no state and reports nothing back to the caller.
 */
package com.obrono.gcloudbackup.domain.usecase.userfiles

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class ColdJobStateCollector(
    private val fileIds: List<Long>,
    private val jobId: Int
) : FlowCollector<RequestState<DefaultResponse>> {
    override suspend fun emit(state: RequestState<DefaultResponse>) {
        when (state) {
            is RequestState.Success -> {
                Timber.d("Successfully initiated cold job for ${fileIds.size} files with job ID $jobId")
            }
            is RequestState.Error -> {
                // Only the Error branch includes the state's message, so failure lines are the
                // only ones that name a cause.
                Timber.e("Failed to initiate cold job for ${fileIds.size} files with job ID $jobId: ${state.message}")
            }
            is RequestState.Loading -> {
                Timber.d("Initiating cold job for ${fileIds.size} files with job ID $jobId...")
            }
            RequestState.Idle -> {
                // Do nothing
            }
        }
    }
}
