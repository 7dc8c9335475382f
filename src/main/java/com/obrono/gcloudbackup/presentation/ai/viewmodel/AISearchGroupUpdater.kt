/*
 * Passes the list unchanged to the view model's updateGroupedItems, as a callable object.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile

internal class AISearchGroupUpdater(
    private val model: AISearchResultsViewModel,
) {
    suspend operator fun invoke(list: List<AIMediaFile>) {
        model.updateGroupedItems(list)
    }
}
