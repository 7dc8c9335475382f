/*
 * Turns each finished download or restore batch into the banner state held by the AI search
 * results view model. emit classifies the batch by its success and failure counts, builds a
 * localized message only when every file failed, and overwrites the previous banner value.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Handles download completion batch notifications
 */
internal class DownloadCompletionCollector(
    private val viewModel: AISearchResultsViewModel
) : FlowCollector<DownloadBatchTracker.DownloadBatch> {
    override suspend fun emit(batch: DownloadBatchTracker.DownloadBatch) {
        Timber.Forest.tag("AISearchResultsVM").d("Download batch completed: ${batch.batchId} - Success: ${batch.successCount}, Failed: ${batch.failureCount}")

        // Mixed outcomes, such as 3 succeeded and 2 failed, fall to the else branch and show
        // Success(3). A batch with both counts at 0 also yields Success(0).
        val state = when {
            batch.successCount > 0 && batch.failureCount == 0 -> {
                DownloadBannerState.Success(batch.successCount, batch.isRestoreOperation)
            }

            batch.successCount == 0 && batch.failureCount > 0 -> {
                val errorMsg = if (batch.isRestoreOperation) {
                    // The wording depends on totalCount, not failureCount: a count of 1 picks the
                    // single-item string, and any other count is formatted into the plural string.
                    if (batch.totalCount == 1) {
                        viewModel.context.getString(R.string.restore_single_failed)
                    } else {
                        viewModel.context.getString(
                            R.string.restore_multiple_failed,
                            batch.totalCount
                        )
                    }
                } else {
                    if (batch.totalCount == 1) {
                        viewModel.context.getString(R.string.download_single_failed)
                    } else {
                        viewModel.context.getString(
                            R.string.download_multiple_failed,
                            batch.totalCount
                        )
                    }
                }
                DownloadBannerState.Error(errorMsg, batch.isRestoreOperation)
            }

            else -> {
                DownloadBannerState.Success(batch.successCount, batch.isRestoreOperation)
            }
        }

        viewModel._downloadBannerState.value = state
    }
}
