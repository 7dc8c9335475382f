/*
 * Projects a flow of AIMediaFile lists onto PhotoModel lists through the view model's conversion.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.FlowCollector

/**
 * Maps List<AIMediaFile> to List<PhotoModel>
 */
internal class SpecialPhotosFlow(
    private val upstream: Flow<List<AIMediaFile>>,
    private val viewModel: AISearchResultsViewModel
) : Flow<List<PhotoModel>> {
    override suspend fun collect(collector: FlowCollector<List<PhotoModel>>) {
        // Each collect wraps the caller's collector in a new SpecialPhotosCollector, so the
        // conversion runs again for every collector.
        upstream.collect(SpecialPhotosCollector(collector, viewModel))
    }
}
