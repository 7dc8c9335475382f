/*
 * Turns each RequestState from the first-page request into a state update on the view model. A
 * Success replaces coldJobs with the page, clears isLoading and sets up paging; an Error clears
 * isLoading and stores the message.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.UserColdJobsResponse
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

internal class LoadColdJobsCollector(
    private val viewModel: ArchiveRestoreViewModel
) : FlowCollector<RequestState<UserColdJobsResponse>> {
    override suspend fun emit(value: RequestState<UserColdJobsResponse>) {
        when (value) {
            is RequestState.Loading -> {
                // Reaffirm loading is true
                viewModel._uiState.update {
                    it.copy(
                        isLoading = true,
                        errorMessage = null
                    )
                }
            }
            is RequestState.Success -> {
                val response = value.data
                val jobs = response.jobs ?: emptyList()
                // A missing or non-positive marker means no further pages; for example, a marker
                // of 0 gives hasMore false.
                val hasMore = response.nextMarker != null && response.nextMarker!! > 0
                // Passes the whole response to the use case before the list is published.
                viewModel.getUserColdJobsUseCase.updateColdStoragePreference(response)
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        coldJobs = jobs,
                        isLoading = false,
                        errorMessage = null,
                        hasMoreData = hasMore,
                        nextMarker = if (hasMore) response.nextMarker!! else 1
                    )
                }
            }
            is RequestState.Error -> {
                // coldJobs are left as they were, so any list shown earlier stays visible beside
                // the error.
                viewModel._uiState.update { currentState ->
                    currentState.copy(
                        isLoading = false,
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
