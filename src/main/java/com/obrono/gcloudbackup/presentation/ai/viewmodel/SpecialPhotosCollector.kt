/*
 * Converts each emitted AIMediaFile list into PhotoModels, keeping order and size, and forwards
 * the result.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.FlowCollector

internal class SpecialPhotosCollector(
    private val collector: FlowCollector<List<PhotoModel>>,
    private val viewModel: AISearchResultsViewModel
) : FlowCollector<List<AIMediaFile>> {
    override suspend fun emit(value: List<AIMediaFile>) {
        // toPhotoModel is resolved with the view model as receiver, which is why with(viewModel)
        // is needed here.
        val photos = with(viewModel) { value.map { it.toPhotoModel() } }
        collector.emit(photos)
    }
}
