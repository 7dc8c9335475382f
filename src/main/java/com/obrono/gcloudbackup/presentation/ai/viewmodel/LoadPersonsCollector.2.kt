package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

private class LoadPersonsCollector(
    private val viewModel: PeopleViewModel
) : FlowCollector<RequestState<PersonListResult>> {
    override suspend fun emit(value: RequestState<PersonListResult>) {
        when (value) {
            is RequestState.Success -> {
                Timber.tag("PeopleVM").d("Loaded ${value.data.persons.size} persons")
                // The whole list is replaced by this result, and the marker, hasMore and
                // totalCount are reset from it. Both isLoading and isRefreshing are cleared.
                viewModel._uiState.update {
                    viewModel.withRecomputedHideAction(
                        it.copy(
                            persons = value.data.persons,
                            isLoading = false,
                            isRefreshing = false,
                            hasMore = value.data.hasMore,
                            currentMarker = value.data.nextMarker,
                            totalCount = value.data.totalCount
                        )
                    )
                }
            }

            is RequestState.Error -> {
                Timber.tag("PeopleVM").e("Failed to load persons: ${value.message}")
                // Unlike load-more, the error is stored in state. The persons already shown are
                // kept.
                viewModel._uiState.update { it.copy(isLoading = false, isRefreshing = false, error = value.message) }
            }
            is RequestState.Loading -> Unit
        }
    }
}
