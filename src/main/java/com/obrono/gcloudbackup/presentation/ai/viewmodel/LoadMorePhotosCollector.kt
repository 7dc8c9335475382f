package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.flow.updateAndGet
import timber.log.Timber

/**
 * Appends one page to the live state's list at the time the page arrives.
 */
class LoadMorePhotosCollector(
    private val currentState: PersonDetailUiState,
    private val viewModel: PersonDetailViewModel
) : FlowCollector<RequestState<PersonPhotosResult>> {
    override suspend fun emit(state: RequestState<PersonPhotosResult>) {
        when (state) {
            is RequestState.Success -> {
                Timber.tag("PersonDetailVM").d("Loaded ${state.data.files.size} more photos")
                // Example: 100 live files plus a 50-file page gives 150. Changes written to the
                // live state in the meantime are kept.
                val allFiles = viewModel._uiState.updateAndGet {
                    it.copy(
                        files = it.files + state.data.files,
                        isLoadingMore = false,
                        hasMore = state.data.hasMore,
                        nextMarker = state.data.nextMarker
                    )
                }.files
                // Grouping is rebuilt from the whole combined list, not only the new page.
                viewModel.updateGroupedItems(allFiles)
            }

            is RequestState.Error -> {
                Timber.tag("PersonDetailVM").e("Failed to load more photos: ${state.message}")
                // Files, marker and hasMore keep their previous values on failure.
                viewModel._uiState.update { it.copy(isLoadingMore = false) }
                viewModel._events.emit(PersonDetailEvent.ShowError(state.message))
            }

            else -> { /* Ignore other states */
            }
        }
    }
}
