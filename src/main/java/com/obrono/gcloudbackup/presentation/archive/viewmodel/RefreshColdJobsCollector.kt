/*
 * Applies the result of a pull-to-refresh request, which refresh() starts after resetting the
 * paging fields. A Success swaps in the first page, clears isRefreshing and sets hasMoreData and
 * nextMarker from the response; an Error clears isRefreshing and keeps the current list.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class RefreshColdJobsCollector(
    private val viewModel: ArchiveRestoreViewModel
) : FlowCollector<RequestState<UserColdJobsResponse>> {
    override suspend fun emit(value: RequestState<UserColdJobsResponse>) {
        when (value) {
            is RequestState.Loading -> {

            }
            is RequestState.Success -> {
                // Nothing is done on Loading because refresh() has already set isRefreshing before
                // collecting.
                val response = value.data
                val jobs = response.jobs ?: emptyList()
                // A marker of 0 or null gives hasMore false and resets nextMarker to 1 below.
                val hasMore = response.nextMarker != null && response.nextMarker!! > 0
                viewModel.getUserColdJobsUseCase.updateColdStoragePreference(response)
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        coldJobs = jobs,
                        isRefreshing = false,
                        errorMessage = null,
                        hasMoreData = hasMore,
                        nextMarker = if (hasMore) response.nextMarker!! else 1
                    )
                }
            }
            is RequestState.Error -> {
                // Only the flag and message change here; nextMarker stays at 1 and hasMoreData at
                // true, as refresh() set them.
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        isRefreshing = false,
                        errorMessage = value.message
                    )
                }
            }
            RequestState.Idle -> {
            }
        }
    }
}
