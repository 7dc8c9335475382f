/*
 * Appends a later page of cold jobs to the list when loadMoreColdJobs collects it. New jobs are
 * filtered against the jobIds already shown, and the page ends paging when it is empty or holds
 * only duplicates. Every Success or Error branch clears isLoadingMore.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal class LoadMoreColdJobsCollector(
    private val viewModel: ArchiveRestoreViewModel
) : FlowCollector<RequestState<UserColdJobsResponse>> {
    override suspend fun emit(value: RequestState<UserColdJobsResponse>) {
        when (value) {
            is RequestState.Loading -> {
                // Keep current loading more state
                // The state is already set by loadMoreColdJobs()
            }
            is RequestState.Success -> {
                val response = value.data
                val newJobs = response.jobs ?: emptyList()
                // Null, 0 or a negative marker all count as the last page.
                val hasMore = response.nextMarker != null && response.nextMarker!! > 0
                if (newJobs.isNotEmpty()) {
                    Timber.d("LoadMore: Success - received ${newJobs.size} new jobs, nextMarker: ${response.nextMarker}, hasMore: $hasMore")
                    // Check for duplicates
                    val existingJobIds =
                        viewModel._uiState.value.coldJobs.mapNotNull { it.jobId }.toSet()
                    // Jobs without an id are always kept. Example: shown ids {a, b} and incoming
                    // [b, c, null-id] append c and the null-id job.
                    val uniqueNewJobs = newJobs.filter { job ->
                        job.jobId == null || !existingJobIds.contains(job.jobId)
                    }
                    if (uniqueNewJobs.isNotEmpty()) {
                        viewModel._uiState.update { currentState ->
                            currentState.copy(
                                coldJobs = currentState.coldJobs + uniqueNewJobs,
                                isLoadingMore = false,
                                hasMoreData = hasMore,
                                nextMarker = if (hasMore) response.nextMarker!! else currentState.nextMarker
                            )
                        }
                    } else {
                        // A page made only of already-shown jobs is treated as the end, even if
                        // the server sent a positive marker.
                        Timber.d("LoadMore: All new jobs were duplicates, setting hasMoreData to false")
                        viewModel._uiState.update { currentState ->
                            currentState.copy(
                                isLoadingMore = false,
                                hasMoreData = false
                            )
                        }
                    }
                } else {
                    // An empty or null jobs list ends paging whatever nextMarker says.
                    Timber.d("LoadMore: No more data - setting hasMoreData to false")
                    viewModel._uiState.update { currentState ->
                        currentState.copy(
                            isLoadingMore = false,
                            hasMoreData = false
                        )
                    }
                }
            }
            is RequestState.Error -> {
                // hasMoreData stays as it was, so another load-more call may request the same
                // marker again.
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        isLoadingMore = false,
                        errorMessage = value.message
                    )
                }
            }
            RequestState.Idle -> {
                // Do nothing for idle state
            }
        }
    }
}
