/*
 * Passes one batch of grouped person ids to runGroupDelete and returns its count pair.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

internal class GroupDeleteTask(
    private val viewModel: PeopleViewModel,
    private val chunk: List<Long>
) {
    suspend operator fun invoke(): Pair<Int, Int> {
        return viewModel.runGroupDelete(chunk)
    }
}
