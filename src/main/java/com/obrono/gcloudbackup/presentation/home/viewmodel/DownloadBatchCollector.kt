/*
 * Turns each finished download or restore batch into UI feedback on the owning HomeTabViewModel by
 * writing straight into its private-style backing fields. Each emit clears the in-progress text
 * that DownloadProgressCollector maintains, picks a banner state, may start post-download sharing,
 * builds a notification message and pushes it as a one-shot NotificationEvent. The banner and the
 * message are computed separately from the same counts, so their wording can differ for the same
 * batch.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class DownloadBatchCollector(
    private val viewModel: HomeTabViewModel
) : FlowCollector<DownloadBatchTracker.DownloadBatch> {
    override suspend fun emit(batch: DownloadBatchTracker.DownloadBatch) {
        Timber.d("Download batch completed: ${batch.batchId} - Success: ${batch.successCount}, Failed: ${batch.failureCount}")

        // A completed batch ends the progress phase, so the running count text is hidden before
        // the result banner appears; the next non-empty active-batch emission from
        // DownloadProgressCollector will set it again.
        viewModel._downloadProgressMessage.value = null

        // Only the all-failed case produces an Error banner; a mixed batch such as 3 succeeded and
        // 1 failed lands in the else branch as Success(3), and a batch with zero successes and
        // zero failures also ends there as Success(0).
        val bannerState = when {
            batch.successCount > 0 && batch.failureCount == 0 -> {
                DownloadBannerState.Success(batch.successCount, batch.isRestoreOperation)
            }
            batch.successCount == 0 && batch.failureCount > 0 -> {
                // The connectivity check runs before the restore check, so when offline both
                // restore and download failures show the no-internet text instead of their own
                // failure strings.
                val errorMessage = if (!viewModel.networkConnectivityManager.isCurrentlyConnected()) {
                    viewModel.context.getString(R.string.no_internet_connection_available)
                } else if (batch.isRestoreOperation) {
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
                DownloadBannerState.Error(errorMessage, batch.isRestoreOperation)
            }
            else -> {
                DownloadBannerState.Success(batch.successCount, batch.isRestoreOperation)
            }
        }
        viewModel._downloadBannerState.value = bannerState

        // Sharing is considered for any plain download with at least one success, including
        // partial batches, but never for restores.
        if (batch.successCount > 0 && !batch.isRestoreOperation) {
            viewModel.checkAndTriggerSharingAfterDownload(batch)
        }

        // Restore and download messages mirror each other except that only the download failure
        // branch checks connectivity; mixed or empty batches in both use the download
        // partial-success string, for example successCount 3 and totalCount 4 gives it the
        // arguments 3 and 4.
        val message = if (batch.isRestoreOperation) {
            when {
                batch.failureCount == 0 && batch.successCount > 0 -> {
                    if (batch.successCount == 1) {
                        viewModel.context.getString(R.string.restore_single_success)
                    } else {
                        viewModel.context.getString(R.string.restore_multiple_success, batch.successCount)
                    }
                }
                batch.successCount == 0 && batch.failureCount > 0 -> {
                    if (batch.totalCount == 1) {
                        viewModel.context.getString(R.string.restore_single_failed)
                    } else {
                        viewModel.context.getString(R.string.restore_multiple_failed, batch.totalCount)
                    }
                }
                else -> {
                    viewModel.context.getString(
                        R.string.download_partial_success,
                        batch.successCount,
                        batch.totalCount
                    )
                }
            }
        } else {
            when {
                batch.failureCount == 0 && batch.successCount > 0 -> {
                    if (batch.successCount == 1) {
                        viewModel.context.getString(R.string.download_single_success)
                    } else {
                        viewModel.context.getString(R.string.download_multiple_success, batch.successCount)
                    }
                }
                batch.successCount == 0 && batch.failureCount > 0 -> {
                    if (!viewModel.networkConnectivityManager.isCurrentlyConnected()) {
                        viewModel.context.getString(R.string.no_internet_connection_available)
                    } else {
                        if (batch.totalCount == 1) {
                            viewModel.context.getString(R.string.download_single_failed)
                        } else {
                            viewModel.context.getString(R.string.download_multiple_failed, batch.totalCount)
                        }
                    }
                }
                else -> {
                    viewModel.context.getString(
                        R.string.download_partial_success,
                        batch.successCount,
                        batch.totalCount
                    )
                }
            }
        }

        // Partial batches and batches with no successes both count as not successful, even though
        // the banner for a partial batch is Success.
        val isSuccess = batch.failureCount == 0 && batch.successCount > 0
        Timber.d("Emitting notification event: message='$message', isSuccess=$isSuccess")
        // tryEmit does not suspend; its boolean result is only logged, so an event that could not
        // be delivered is not retried.
        val emitResult = viewModel._notificationEvent.tryEmit(
            HomeTabViewModel.NotificationEvent(message, isSuccess)
        )
        Timber.d("Notification event emission result: $emitResult")
    }
}
