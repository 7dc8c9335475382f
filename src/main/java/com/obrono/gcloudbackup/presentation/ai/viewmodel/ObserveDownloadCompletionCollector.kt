/*
 * Turns each completed download or restore batch into a banner state for the screen. Only success
 * and failure counts are used to pick the case. A batch where every file failed shows an error
 * message in singular or plural form. Every other batch shows a success banner.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

class ObserveDownloadCompletionCollector(
    private val viewModel: PersonDetailViewModel
) : FlowCollector<DownloadBatchTracker.DownloadBatch> {
    override suspend fun emit(batch: DownloadBatchTracker.DownloadBatch) {
        Timber.tag("PersonDetailVM")
            .d("Download batch completed: ${batch.batchId} - Success: ${batch.successCount}, Failed: ${batch.failureCount}")

        // Example: 4 succeeded and 0 failed gives Success(4). 0 succeeded and 3 failed gives
        // Error. 2 succeeded and 1 failed falls to the else branch and gives Success(2).
        val bannerState: DownloadBannerState = when {
            batch.successCount > 0 && batch.failureCount == 0 -> {
                DownloadBannerState.Success(
                    count = batch.successCount,
                    isRestore = batch.isRestoreOperation
                )
            }

            // The message counts totalCount, not failureCount. The singular string is picked only
            // when totalCount is exactly 1.
            batch.successCount == 0 && batch.failureCount > 0 -> {
                val errorMessage = if (batch.isRestoreOperation) {
                    if (batch.totalCount == 1) {
                        viewModel.context.getString(R.string.restore_single_failed)
                    } else {
                        viewModel.context.getString(R.string.restore_multiple_failed, batch.totalCount)
                    }
                } else {
                    if (batch.totalCount == 1) {
                        viewModel.context.getString(R.string.download_single_failed)
                    } else {
                        viewModel.context.getString(R.string.download_multiple_failed, batch.totalCount)
                    }
                }

                DownloadBannerState.Error(
                    message = errorMessage,
                    isRestore = batch.isRestoreOperation
                )
            }

            else -> {
                // This branch covers mixed batches and also a batch with zero successes and zero
                // failures, which gives Success with count 0.
                DownloadBannerState.Success(
                    count = batch.successCount,
                    isRestore = batch.isRestoreOperation
                )
            }
        }

        // Overwrites any banner already showing; only the latest batch is displayed.
        viewModel._downloadBannerState.value = bannerState
    }
}
