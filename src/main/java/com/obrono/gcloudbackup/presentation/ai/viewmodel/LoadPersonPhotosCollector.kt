/*
 * Applies the result of a full person-photos load to the shared ui state. Success replaces the
 * person, the file list, the paging fields and the total count, and then rebuilds the grouped
 * items. Error keeps the old data and records the message. Both outcomes clear isLoading and
 * isRefreshing, whichever of the two LoadPersonPhotosAction set.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update
import timber.log.Timber

class LoadPersonPhotosCollector(
    private val viewModel: PersonDetailViewModel
) : FlowCollector<RequestState<PersonPhotosResult>> {
    override suspend fun emit(state: RequestState<PersonPhotosResult>) {
        // Any state other than Success or Error leaves the ui state as it is, so the loading flags
        // stay set until a final result arrives.
        when (state) {
            is RequestState.Success -> {
                Timber.tag("PersonDetailVM")
                    .d("Loaded ${state.data.files.size} photos for person ${state.data.person.id}")
                Timber.tag("PersonDetailVM")
                    .d(
                        "PersonDetailVM: API returned person - name=${state.data.person.name}, thumbnailUrl=${state.data.person.thumbnailUrl}, relationship=${state.data.person.relationship}"
                    )
                // Replaces rather than appends. Any pages added earlier by loading more are
                // dropped, and paging restarts from the new nextMarker.
                viewModel._uiState.update {
                    it.copy(
                        person = state.data.person,
                        files = state.data.files,
                        isLoading = false,
                        isRefreshing = false,
                        hasMore = state.data.hasMore,
                        nextMarker = state.data.nextMarker,
                        totalFilesCount = state.data.totalCount
                    )
                }
                // Grouping is rebuilt from the same list that was just stored, so the grouped view
                // matches files.
                viewModel.updateGroupedItems(state.data.files)
            }

            is RequestState.Error -> {
                Timber.tag("PersonDetailVM").e("Failed to load person photos: ${state.message}")
                // On error the previous person and files remain; only the flags and error
                // change.
                viewModel._uiState.update {
                    it.copy(
                        isLoading = false,
                        isRefreshing = false,
                        error = state.message
                    )
                }
            }

            else -> { /* Ignore other states */
            }
        }
    }
}
