/*
 * Forwards only the files list of each AISearchResultsUiState to the wrapped collector and drops
 * every other field of the state.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import kotlinx.coroutines.flow.FlowCollector

internal class SpecialFilesCollector(
    private val collector: FlowCollector<List<AIMediaFile>>
) : FlowCollector<AISearchResultsUiState> {
    override suspend fun emit(value: AISearchResultsUiState) {
        collector.emit(value.files)
    }
}
