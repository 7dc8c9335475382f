/*
 * Projects a flow of AISearchResultsUiState onto its files lists. Each collect starts a new
 * upstream collection wrapped in SpecialFilesCollector, and every upstream state emits a list,
 * even when the files did not change.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps AISearchResultsUiState to List<AIMediaFile>
 */
internal class SpecialFilesFlow(
    private val upstream: Flow<AISearchResultsUiState>
) : Flow<List<AIMediaFile>> {
    override suspend fun collect(collector: FlowCollector<List<AIMediaFile>>) {
        upstream.collect(SpecialFilesCollector(collector))
    }
}
