package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Appends one page to the list captured in currentState when this load began, not to the live
 * state.
 */
class LoadMorePhotosCollector(
    private val currentState: PersonDetailUiState,
    private val viewModel: PersonDetailViewModel
) : FlowCollector<RequestState<PersonPhotosResult>> {
    override suspend fun emit(state: RequestState<PersonPhotosResult>) {
        when (state) {
            is RequestState.Success -> {
                Timber.tag("PersonDetailVM").d("Loaded ${state.data.files.size} more photos")
                // Example: 100 captured files plus a 50-file page gives 150. Files written to the
                // live state in the meantime are replaced by this list.
                val allFiles = currentState.files + state.data.files
                viewModel._uiState.update {
                    it.copy(
                        files = allFiles,
                        isLoadingMore = false,
                        hasMore = state.data.hasMore,
                        nextMarker = state.data.nextMarker
                    )
                }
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
