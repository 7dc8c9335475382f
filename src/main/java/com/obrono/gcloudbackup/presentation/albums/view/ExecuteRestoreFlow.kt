/*
 * Restores the selected files of an album and reports how it went. The restore is marked as
 * running, the view model's restore manager gets the file ids plus a video flag, and the code
 * branches on the BatchDownloadResult it returns. A returned failure and a thrown exception are
 * handled the same way: the download banner is hidden and a warning slide-in notification is
 * shown. Each branch then leaves multi-select mode.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import android.content.Context

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

internal suspend fun executeRestoreFlow(
    viewModel: AlbumDetailsViewModel,
    context: Context,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<OperationProgress?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>,
) {
    processingAction.value = "restore"
    // The selection is read once, and this value drives both the progress total and the choice
    // between singular and plural error text.
    val selectedFiles = viewModel.getSelectedFiles()
    currentOperation.value = OperationProgress(LongRunningOperation.RESTORE, selectedFiles.size)
    try {
        val fileIds = selectedFiles.map { it.id }
        // True if at least one selected item is a video; an empty selection gives false.
        val hasVideos = selectedFiles.any { it.isVideo }
        val result = viewModel.restoreFilesWithManager(fileIds, hasVideos)
        when (result) {
            is BatchDownloadResult.Success -> viewModel.disableMultiSelectMode()
            is BatchDownloadResult.PartiallyCompleted -> viewModel.disableMultiSelectMode()
            is BatchDownloadResult.AlreadyExists -> {
                // AlreadyExists is not treated as an error: the count of files already present is
                // handed to the completion display.
                viewModel.showDownloadCompleteForExistingFiles(result.existingCount, true)
                viewModel.disableMultiSelectMode()
            }
            is BatchDownloadResult.Failed -> {
                // A missing errorInfo becomes an UNKNOWN_ERROR carrying the failure reason.
                val errorInfo = result.errorInfo ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, result.reason)
                // Without a message it falls back to generic text: one file gives
                // restore_single_failed, and 3 files give restore_multiple_failed with a
                // locale-formatted 3.
                val errorMessage = errorInfo.message
                    ?: if (selectedFiles.size == 1) context.getString(R.string.restore_single_failed) else context.getString(R.string.restore_multiple_failed, LocaleFormatterUtil.formatNumber(selectedFiles.size))
                viewModel.hideDownloadBanner()
                runSlideInNotification(scope, errorMessage, false, Icons.Default.Warning,
                    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
                viewModel.disableMultiSelectMode()
            }
        }
    } catch (e: Exception) {
        // Any exception from the restore is logged and reported like a Failed result with no
        // message.
        Timber.e(e, "Error restoring photos")
        val errorMessage = if (selectedFiles.size == 1) context.getString(R.string.restore_single_failed) else context.getString(R.string.restore_multiple_failed, LocaleFormatterUtil.formatNumber(selectedFiles.size))
        viewModel.hideDownloadBanner()
        runSlideInNotification(scope, errorMessage, false, Icons.Default.Warning,
            showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey)
        viewModel.disableMultiSelectMode()
    } finally {
        // This runs on success, failure and cancellation, so the busy marker is always cleared.
        processingAction.value = null
    }
}
