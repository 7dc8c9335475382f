/*
 * Applies each state of a load-more request to the people view model. A success appends the new
 * persons to the current list and stores hasMore and nextMarker, an error clears isLoadingMore and
 * emits an error event, and Loading or Idle change nothing.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

internal class LoadMorePersonsCollector(
    private val viewModel: PeopleViewModel
) : FlowCollector<RequestState<PersonListResult>> {
    override suspend fun emit(value: RequestState<PersonListResult>) {
        when (value) {
            is RequestState.Success -> {
                Timber.tag("PeopleVM").d("Loaded ${value.data.persons.size} more persons")
                viewModel._uiState.update {
                    // The with block puts the view model in scope so that its
                    // withRecomputedHideAction extension runs on the copied state after the
                    // persons list has grown.
                    with(viewModel) {
                        it.copy(
                            persons = it.persons + value.data.persons,
                            isLoadingMore = false,
                            hasMore = value.data.hasMore,
                            nextMarker = value.data.nextMarker
                        ).withRecomputedHideAction()
                    }
                }
            }

            is RequestState.Error -> {
                Timber.tag("PeopleVM").e("Failed to load more persons: ${value.message}")
                // The flag is cleared before the event is emitted, so loading can be retried.
                viewModel._uiState.update { it.copy(isLoadingMore = false) }
                viewModel._events.emit(PeopleEvent.ShowError(value.message))
            }
            is RequestState.Loading, RequestState.Idle -> Unit
        }
    }
}
