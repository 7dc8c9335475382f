/*
 * Turns a stream of load-more signals into calls to viewModel.loadMore(), with each signal checked
 * against the current UI state.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsUiState
import com.obrono.gcloudbackup.presentation.archive.viewmodel.ColdJobsDetailsViewModel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

internal class ColdJobsDetailsLoadMoreCollector<T>(
    private val viewModel: ColdJobsDetailsViewModel,
    private val uiState: State<ColdJobsDetailsUiState>,
) : FlowCollector<Boolean> {

    override suspend fun emit(shouldLoadMore: Boolean) {
        // A request goes out only when more data exists and neither an initial load nor a page
        // load is running. Repeated true signals that arrive while a fetch is in progress are
        // therefore dropped.
        if (shouldLoadMore &&
            uiState.value.hasMoreData &&
            !uiState.value.isLoadingMore &&
            !uiState.value.isLoading
        ) {
            Timber.d("ColdJobsDetailsScreen: Triggering load more")
            viewModel.loadMore()
        }
    }
}
