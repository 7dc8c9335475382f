/*
 * Handles the result of combining the selected persons into one. On success it clears isCombining,
 * emits a success message with the number of combined ids, clears the selection and reloads the
 * list. On error it clears the flag and emits the error message.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

internal class SelectedPersonsCombineCollector(
    private val selectedIds: List<Long>,
    private val viewModel: PeopleViewModel
) : FlowCollector<RequestState<Person>> {
    /**
     * Loading is ignored, so isCombining stays set until a Success or an Error arrives.
     */
    override suspend fun emit(value: RequestState<Person>) {
        when (value) {
            is RequestState.Success -> {
                Timber.tag("PeopleVM").d("Combined ${selectedIds.size} persons into ${value.data.id}")
                viewModel._uiState.update {
                    it.copy(
                        isCombining = false
                    )
                }
                // The count in the message comes from selectedIds as passed in, not from the
                // returned person.
                viewModel._events.emit(
                    PeopleEvent.ShowSuccess(
                        viewModel.application.getString(R.string.people_combined_success, selectedIds.size)
                    )
                )
                // Runs only after the success event is emitted. The selection is cleared first,
                // and then loadPersons is called to refresh the list.
                viewModel.cancelSelection()
                viewModel.loadPersons()
            }

            is RequestState.Error -> {
                Timber.tag("PeopleVM").e("Failed to combine persons: ${value.message}")
                // The selection is left as it was, so the user can try the combine again.
                viewModel._uiState.update { it.copy(isCombining = false) }
                viewModel._events.emit(PeopleEvent.ShowError(value.message))
            }
            is RequestState.Loading, RequestState.Idle -> Unit
        }
    }
}
