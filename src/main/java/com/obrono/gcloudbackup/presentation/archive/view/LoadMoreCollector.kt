/*
 * Collects a stream of should-load-more flags and asks the view model for the next page of cold
 * jobs. It does this at most once while the shared hasTriggeredLoadMore flag stays true. Whoever
 * owns that flag must reset it to false before another load can start.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.foundation.lazy.LazyListState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ArchiveRestoreViewModel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class LoadMoreCollector(
    private val listState: LazyListState,
    private val viewModel: ArchiveRestoreViewModel,
    private val hasTriggeredLoadMore: androidx.compose.runtime.MutableState<Boolean>,
    private val uiState: androidx.compose.runtime.State<ArchiveRestoreUiState>
) : FlowCollector<Boolean> {
    override suspend fun emit(shouldLoadMore: Boolean) {
        if (shouldLoadMore &&
            !hasTriggeredLoadMore.value
        ) {
            // The last visible item is read only for the log message and does not affect whether
            // loading happens.
            val lastVisibleItem =
                listState.layoutInfo.visibleItemsInfo
                    .lastOrNull()
            Timber.d(
                "UI: Triggering loadMore - lastVisible: ${lastVisibleItem?.index}, " +
                    "totalItems: ${uiState.value.coldJobs.size}",
            )
            // The flag is set before the 300 ms suspension, so a later true emission is skipped
            // instead of requesting the same page again.
            hasTriggeredLoadMore.value = true
            kotlinx.coroutines
                .delay(300)
            viewModel.loadMoreColdJobs()
        }
    }
}
