/*
 * Collects finished download batches and reacts only to the batch that contains the download
 * started for a pending edit. The pending photo is read from pendingEditPhotoId in the UI state,
 * and the download ids from pendingEditDownloadIds on the view model. A matching batch clears
 * those ids. It then either opens the editor or records an error and drops the pending edit.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState

import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.flow.update

import timber.log.Timber

internal class ObserveDownloadCompletionsForEditCollector(
    private val viewModel: PhotoViewerViewModel
) : FlowCollector<DownloadBatchTracker.DownloadBatch> {
    override suspend fun emit(batch: DownloadBatchTracker.DownloadBatch) {
        // With no pending edit, every batch is ignored.
        val photoId = viewModel._uiState.value.pendingEditPhotoId ?: return

        // One shared id is enough to match. If pendingEditDownloadIds is empty, none() is true, so
        // the batch is ignored.
        if (viewModel.pendingEditDownloadIds.none { it in batch.downloadIds }) return

        Timber.d("Download batch completed for pending edit photo $photoId")
        // Cleared before acting, so a later batch with the same ids cannot trigger the editor a
        // second time.
        viewModel.pendingEditDownloadIds = emptyList()

        // Only an all-success batch opens the editor. Success 2 with failure 1 goes to the error
        // branch, and so does success 0 with failure 0.
        if (batch.successCount > 0 && batch.failureCount == 0) {
            viewModel.updateFileOperation(
                photoId,
                FileOperationState(state = FileDownloadState.COMPLETED_SUCCESS, isRestore = false)
            )
            viewModel.launchEditorForPendingPhoto(photoId)
        } else {
            viewModel.updateFileOperation(
                photoId,
                FileOperationState(
                    state = FileDownloadState.COMPLETED_ERROR,
                    isRestore = false,
                    errorMessage = viewModel.context.getString(R.string.download_single_failed)
                )
            )
            // The pending edit is cleared only on failure. On the success path this collector
            // leaves pendingEditPhotoId set.
            viewModel._uiState.update {
                it.copy(
                    pendingEditPhotoId = null
                )
            }
            viewModel.showNotification(
                viewModel.context.getString(R.string.download_single_failed),
                false
            )
        }
    }
}
