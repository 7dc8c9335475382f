/*
 * Sends each new page index to the view model as a PageChanged event, then passes it to the
 * optional callback.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.runtime.State

import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerEvent

import kotlinx.coroutines.flow.FlowCollector

internal class PageChangedCollector(
    private val viewModel: PhotoViewerViewModel,
    private val onPageChanged: ((Int, Int) -> Unit)?,
    private val currentViewerSize: State<Int>
) : FlowCollector<Int> {
    override suspend fun emit(value: Int) {
        viewModel.onEvent(PhotoViewerEvent.PageChanged(value))
        // currentViewerSize is read when each page arrives, so the callback gets the latest size.
        // A null callback is skipped.
        onPageChanged?.invoke(value, currentViewerSize.value)
    }
}
