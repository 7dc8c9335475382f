/*
 * Receives request states from a persons refresh and copies a successful result's persons and
 * total count into the view model's state holders. On success it writes only when either value
 * differs from what is already held, so repeated identical results cause no state change. Errors
 * and loading states are only logged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Flow collector for refreshPersons.
 */
internal class PersonsCollector(private val model: AIChatViewModel) : FlowCollector<RequestState<PersonListResult>> {
    override suspend fun emit(value: RequestState<PersonListResult>) {
        when (value) {
            is RequestState.Success -> {
                // The persons list and total are compared below by equality, not identity, so an
                // equal list from a new response counts as unchanged.
                val newPersons = value.data.persons
                val newTotal = value.data.totalCount

                // Only update if there are actual changes
                if (newPersons != model._persons.value || newTotal != model._totalFaces.value) {
                    // Logs the new sizes next to the previous ones, read before the writes below
                    // replace them.
                    Timber.tag("AIChat").d("refreshPersons: Face list updated - found ${newPersons.size} persons, total $newTotal (previous: ${model._persons.value.size}/${model._totalFaces.value})")
                    model._persons.value = newPersons
                    model._totalFaces.value = newTotal
                } else {
                    Timber.tag("AIChat").d("refreshPersons: No changes in face list (${newPersons.size}/${newTotal} persons)")
                }
            }
            is RequestState.Error -> {
                // A failed refresh keeps the current persons and total; only the message is
                // logged.
                Timber.tag("AIChat").e("refreshPersons: FAILED - ${value.message}")
            }
            is RequestState.Loading, RequestState.Idle -> {
                // Idle is handled together with Loading and logs the same loading text.
                Timber.tag("AIChat").d("refreshPersons: Loading...")
            }
        }
    }
}
