/*
 * Applies a background reload of a person's photos to the ui state without showing progress or
 * errors. Success updates the list and paging and then rebuilds the grouped items. Failure is only
 * logged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * A silent refresh replaces files and paging but leaves person, the loading flags and error
 * untouched.
 */
class RefreshPersonPhotosCollector(
    private val viewModel: PersonDetailViewModel
) : FlowCollector<RequestState<PersonPhotosResult>> {
    override suspend fun emit(state: RequestState<PersonPhotosResult>) {
        when (state) {
            is RequestState.Success -> {
                // totalFilesCount is refreshed as well. The list is replaced, so any pages loaded
                // beyond the returned one are dropped.
                viewModel._uiState.update {
                    it.copy(
                        files = state.data.files,
                        hasMore = state.data.hasMore,
                        nextMarker = state.data.nextMarker,
                        totalFilesCount = state.data.totalCount
                    )
                }
                viewModel.updateGroupedItems(state.data.files)
            }

            is RequestState.Error -> {
                // No event is emitted and no error is stored, so the screen keeps its current
                // list.
                Timber.tag("PersonDetailVM").e("Silent refresh failed: ${state.message}")
            }

            else -> { /* Ignore other states */
            }
        }
    }
}
