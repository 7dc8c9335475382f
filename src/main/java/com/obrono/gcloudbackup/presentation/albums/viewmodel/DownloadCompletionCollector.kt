/*
 * Turns each finished download or restore batch into one banner state and writes it to the view
 * model's banner holder, so the screen shows one banner per batch. The error text comes from
 * string resources, chosen by operation kind and by whether the batch held a single item.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class DownloadCompletionCollector(
    private val viewModel: AlbumDetailsViewModel
) : FlowCollector<DownloadBatchTracker.DownloadBatch> {
    override suspend fun emit(batch: DownloadBatchTracker.DownloadBatch) {
        Timber.d("AlbumDetailsViewModel: Download batch completed: ${batch.batchId} - Success: ${batch.successCount}, Failed: ${batch.failureCount}")

        // Only a batch with no successes and at least one failure gets an error banner. Mixed
        // results, and a batch with zero of both, fall to the else branch and show Success with
        // the success count; for example, 3 succeeded and 1 failed gives Success(3).
        val bannerState = when {
            batch.successCount > 0 && batch.failureCount == 0 ->
                DownloadBannerState.Success(batch.successCount, isRestore = batch.isRestoreOperation)

            batch.successCount == 0 && batch.failureCount > 0 -> {
                val errorMessage = if (batch.isRestoreOperation) {
                    // A totalCount of 1 picks the singular message. Any other count picks the
                    // plural one with totalCount filled in.
                    if (batch.totalCount == 1)
                        viewModel.context.getString(R.string.restore_single_failed)
                    else
                        viewModel.context.getString(R.string.restore_multiple_failed, batch.totalCount)
                } else {
                    if (batch.totalCount == 1)
                        viewModel.context.getString(R.string.download_single_failed)
                    else
                        viewModel.context.getString(R.string.download_multiple_failed, batch.totalCount)
                }
                DownloadBannerState.Error(errorMessage, isRestore = batch.isRestoreOperation)
            }

            else ->
                DownloadBannerState.Success(batch.successCount, isRestore = batch.isRestoreOperation)
        }

        viewModel._downloadBannerState.value = bannerState
    }
}
