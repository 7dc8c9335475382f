/*
 * Runs the multi-select download from the home tab: it reads the selected photos from the view
 * model, asks it to download them as one batch, then reacts to the batch result. Shared Compose
 * state drives the screen. processingAction holds "download" while the call runs. currentOperation
 * carries progress for large selections. The five notification states are handed to
 * showSlideInNotification to show a warning on failure. Every outcome that returns normally or
 * fails with a non-cancellation exception ends by leaving multi-select mode.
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

/**
 * Suspends until downloadFilesWithManager returns, so the caller's coroutine is held for the whole
 * batch.
 */
internal suspend fun executeDownloadFlow(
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
    // The finally block resets this to null on every exit, including when an exception propagates.
    processingAction.value = "download"
    val selectedPhotos = homeTabViewModel.getSelectedPhotos()
    // Progress is published only above 10 items, so a selection of exactly 10 leaves
    // currentOperation untouched.
    if (selectedPhotos.size > 10) {
        currentOperation.value = com.obrono.gcloudbackup.presentation.OperationProgress(
                com.obrono.gcloudbackup.presentation.LongRunningOperation.DOWNLOAD,
                selectedPhotos.size
            )
    }
    try {
        val fileIds = selectedPhotos.map { it.id }
        // A single video anywhere in the selection makes hasVideos true for the whole batch.
        val hasVideos = selectedPhotos.any { photo -> photo.isVideo }
        val result = homeTabViewModel.downloadFilesWithManager(fileIds, hasVideos)
        when (result) {
            is com.obrono.gcloudbackup.application.BatchDownloadResult.Success,
            is com.obrono.gcloudbackup.application.BatchDownloadResult.PartiallyCompleted -> {
                // Success and PartiallyCompleted produce no message here and leave
                // currentOperation as it is.
                homeTabViewModel.disableMultiSelectMode()
            }
            is com.obrono.gcloudbackup.application.BatchDownloadResult.AlreadyExists -> {
                // The false argument marks this as a download rather than a restore.
                homeTabViewModel.showDownloadCompleteForExistingFiles(result.existingCount, false)
                homeTabViewModel.disableMultiSelectMode()
            }
            is com.obrono.gcloudbackup.application.BatchDownloadResult.Failed -> {
                // A null errorInfo is wrapped as UNKNOWN_ERROR, so it always falls through to the
                // generic failure message below.
                val error = result.errorInfo ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, result.reason)
                // Network errors get the no-internet text regardless of count; otherwise, for
                // example, 3 selected photos give download_multiple_failed formatted with 3.
                val errorMessage = if (error.type == ErrorType.NO_INTERNET || error.type == ErrorType.NETWORK_ERROR) {
                    context.getString(R.string.no_internet_connection_available)
                } else {
                    if (selectedPhotos.size == 1) {
                        context.getString(R.string.download_single_failed)
                    } else {
                        context.getString(R.string.download_multiple_failed, selectedPhotos.size)
                    }
                }
                showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, errorMessage, false, Icons.Default.Warning)
                homeTabViewModel.disableMultiSelectMode()
                // Progress is cleared only on failure paths; the successful branches leave that to
                // other code.
                currentOperation.value = null
            }
        }
    } catch (e: kotlinx.coroutines.CancellationException) {
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Error downloading photos")
        // Thrown errors are mapped to the same types and messages as a Failed result, so the user
        // sees one wording either way.
        val error = ErrorHandler.mapException(e)
        val errorMessage = if (error.type == ErrorType.NO_INTERNET || error.type == ErrorType.NETWORK_ERROR) {
            context.getString(R.string.no_internet_connection_available)
        } else {
            if (selectedPhotos.size == 1) {
                context.getString(R.string.download_single_failed)
            } else {
                context.getString(R.string.download_multiple_failed, selectedPhotos.size)
            }
        }
        showSlideInNotification(scope, showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey, errorMessage, false, Icons.Default.Warning)
        homeTabViewModel.disableMultiSelectMode()
        currentOperation.value = null
    } finally {
        processingAction.value = null
    }
}
