/*
 * Handles each state of a persons-list request. On success it logs the counts and every person,
 * then publishes the persons and total count into the view model's state flows. On error, loading
 * or idle it only logs.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * FlowCollector for loadPersons() result.
 */
internal class LoadPersonsCollector(
    private val viewModel: AIChatViewModel
) : FlowCollector<RequestState<PersonListResult>> {
    override suspend fun emit(value: RequestState<PersonListResult>) {
        when (value) {
            is RequestState.Success -> {
                Timber.tag("AIChat").d("loadPersons: SUCCESS - persons=${value.data.persons.size}, totalCount=${value.data.totalCount}, hasMore=${value.data.hasMore}, nextMarker=${value.data.nextMarker}")
                // An empty list is still stored below and replaces any persons loaded earlier.
                if (value.data.persons.isEmpty()) {
                    Timber.tag("AIChat").w("loadPersons: Received empty persons list! totalCount=${value.data.totalCount}")
                } else {
                    // Only the first 50 characters of thumbnailUrl are logged, and a null URL is
                    // logged as null.
                    value.data.persons.forEachIndexed { index, person ->
                        Timber.tag("AIChat").d("loadPersons: Person[$index] id=${person.id}, name=${person.name}, photoCount=${person.photoCount}, thumbnailUrl=${person.thumbnailUrl?.take(50)}...")
                    }
                }
                viewModel._persons.value = value.data.persons
                // Takes totalCount from the result rather than persons.size, so the two can
                // differ, for example when hasMore is true.
                viewModel._totalFaces.value = value.data.totalCount
            }

            is RequestState.Error -> {
                Timber.tag("AIChat").e("loadPersons: FAILED - ${value.message}")
            }

            is RequestState.Loading, RequestState.Idle -> {
                // Idle shares this branch, so it also logs "Loading...".
                Timber.tag("AIChat").d("loadPersons: Loading...")
            }
        }
    }
}
