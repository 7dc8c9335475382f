/*
 * Forwards the ids of the non-grouped persons to the view model's runBulkDelete and returns its
 * count pair unchanged.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

internal class BulkDeleteTask(
    private val viewModel: PeopleViewModel,
    private val nonGroupedPersons: List<Person>
) {
    suspend operator fun invoke(): Pair<Int, Int> {
        return viewModel.runBulkDelete(nonGroupedPersons.map { it.id })
    }
}
