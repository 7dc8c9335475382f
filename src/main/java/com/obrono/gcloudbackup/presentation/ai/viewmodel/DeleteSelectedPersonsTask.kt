/*
 * Deletes the selected persons in the given scope by starting one async bulk delete for
 * non-grouped ids and one async group delete per batch of grouped ids, then awaits them all and
 * adds their count pairs together.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.awaitAll

internal class DeleteSelectedPersonsTask(
    private val nonGroupedPersons: List<Person>,
    private val groupedPersons: List<Person>,
    private val viewModel: PeopleViewModel
) {
    suspend operator fun invoke(scope: CoroutineScope): Pair<Int, Int> {
        // No bulk job starts when there are no non-grouped persons, and the null later counts as 0
        // to 0.
        val bulkDeferred: kotlinx.coroutines.Deferred<Pair<Int, Int>>? = if (nonGroupedPersons.isNotEmpty()) {
            scope.async {
                BulkDeleteTask(viewModel, nonGroupedPersons)()
            }
        } else {
            null
        }

        // Grouped persons are deleted in batches of 50 ids, each batch in parallel
        val groupDeferreds = groupedPersons.map { it.id }
            .chunked(50)
            .map { chunk ->
                scope.async {
                    GroupDeleteTask(viewModel, chunk)()
                }
            }

        // If any batch fails, awaitAll rethrows that failure before the bulk result is read.
        val groupResults = groupDeferreds.awaitAll()
        val bulkResult = bulkDeferred?.await() ?: (0 to 0)
        // Each position is summed separately, e.g. bulk (3, 1) with batches (2, 0) and (1, 1)
        // gives (6, 2).
        return (bulkResult.first + groupResults.sumOf { it.first }) to
            (bulkResult.second + groupResults.sumOf { it.second })
    }
}
