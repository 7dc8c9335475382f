/*
 * Runs the multi-select restore from the home tab. It follows the same path as the download flow:
 * it reads the selection, calls restoreFilesWithManager, then branches on the BatchDownloadResult
 * it returns. It uses the same shared Compose states for the active action, progress and slide-in
 * notification. It differs in three ways: it always publishes progress, it passes true for
 * existing files, and it uses the restore failure strings.
 */
package com.obrono.gcloudbackup.presentation.home.view

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import timber.log.Timber

internal suspend fun executeRestoreFlow(
    homeTabViewModel: HomeTabViewModel,
    context: Context,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<com.obrono.gcloudbackup.presentation.OperationProgress?>,
    scope: kotlinx.coroutines.CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>
) {
    // The finally block sets this back to null on every exit path.
    processingAction.value = "restore"
    val selectedPhotos = homeTabViewModel.getSelectedPhotos()
    // Progress is published for every restore, even a single item, unlike the download flow's
    // threshold of 10.
    currentOperation.value = com.obrono.gcloudbackup.presentation.OperationProgress(
            com.obrono.gcloudbackup.presentation.LongRunningOperation.RESTORE,
            selectedPhotos.size
        )
    try {
        val fileIds = selectedPhotos.map { it.id }
        // One video in the selection makes hasVideos true for every file in the batch.
        val hasVideos = selectedPhotos.any { photo -> photo.isVideo }
        val result = homeTabViewModel.restoreFilesWithManager(fileIds, hasVideos)
        when (result) {
            is com.obrono.gcloudbackup.application.BatchDownloadResult.Success,
            is com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted -> {
                // Success and PartiallyCompleted only leave multi-select mode; currentOperation is
                // not cleared here.
                homeTabViewModel.disableMultiSelectMode()
            }
            is com.obrono.gcloudbackup.application.BatchDownloadResult.AlreadyExists -> {
                // The true argument marks these existing files as a restore, where the download
                // flow passes false.
                homeTabViewModel.showDownloadCompleteForExistingFiles(result.existingCount, true)
                homeTabViewModel.disableMultiSelectMode()
            }
            is com.obrono.gcloudbackup.application.BatchDownloadResult.Failed -> {
                // Without errorInfo, the reason is wrapped as UNKNOWN_ERROR, which always selects
                // a restore failure string and never the no-internet one.
                val error = result.errorInfo ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, result.reason)
                // NO_INTERNET and NETWORK_ERROR share one message; any other type with, say, 5
                // photos gives restore_multiple_failed formatted with 5.
                val errorMessage = if (error.type == ErrorType.NO_INTERNET || error.type == ErrorType.NETWORK_ERROR) {
                    context.getString(R.string.no_internet_connection_available)
                } else {
                    if (selectedPhotos.size == 1) {
                        context.getString(R.string.restore_single_failed)
                    } else {
                        context.getString(R.string.restore_multiple_failed, selectedPhotos.size)
                    }
                }
                showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, errorMessage, false, Icons.Default.Warning)
                homeTabViewModel.disableMultiSelectMode()
                // Clearing progress here stops the failed restore's progress from staying on
                // screen behind the warning.
                currentOperation.value = null
            }
        }
    } catch (e: Exception) {
        // Any exception from the restore call is logged and then turned into the same notification
        // as a Failed result.
        Timber.e(e, "Error restoring photos")
        val error = ErrorHandler.mapException(e)
        val errorMessage = if (error.type == ErrorType.NO_INTERNET || error.type == ErrorType.NETWORK_ERROR) {
            context.getString(R.string.no_internet_connection_available)
        } else {
            if (selectedPhotos.size == 1) {
                context.getString(R.string.restore_single_failed)
            } else {
                context.getString(R.string.restore_multiple_failed, selectedPhotos.size)
            }
        }
        showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, errorMessage, false, Icons.Default.Warning)
        homeTabViewModel.disableMultiSelectMode()
        currentOperation.value = null
    } finally {
        // Runs after the try and every catch, so the restore action never stays marked after an
        // exception.
        processingAction.value = null
    }
}
