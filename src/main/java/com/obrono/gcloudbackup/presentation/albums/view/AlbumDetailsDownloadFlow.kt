/*
 * Runs the multi-select download action on an album details screen and reports the outcome to the
 * user. It marks a download as in progress and asks the view model to download the selected files.
 * Shared albums also pass per-file names. The batch result, or any thrown exception, becomes
 * either a toast or a slide-in warning notification. Every handled outcome ends by leaving
 * multi-select mode, and processingAction is reset in finally.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import android.content.Context
import android.widget.Toast

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

import kotlinx.coroutines.CoroutineScope

import timber.log.Timber

/**
 * Suspends while the view model download runs, so it must be called from a coroutine. The
 * notification states are only passed through to showSlideInNotification, on a failed result or an
 * exception.
 */
internal suspend fun runAlbumDownloadFlow(
    selectedPhotos: List<PhotoModel>,
    viewModel: AlbumDetailsViewModel,
    context: Context,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<OperationProgress?>,
    isSharedAlbum: State<Boolean>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector>,
    notificationKey: MutableState<Int>,
) {
    // Set before the try so the finally block resets it to null on every exit, including thrown
    // exceptions.
    processingAction.value = "download"
    try {
        // Progress is sized by the selection count; for example, five selected photos give an
        // operation of 5 items.
        currentOperation.value = OperationProgress(LongRunningOperation.DOWNLOAD, selectedPhotos.size)

        val fileIds = selectedPhotos.map { it.id }
        val isPhotoAlbum = selectedPhotos.any { it.isVideo }

        // Shared albums pass file names taken from the album items; entries without a name are dropped
        val fileMetadata = if (isSharedAlbum.value) {
            // associate keys the map by photo id, so a repeated id keeps only its last entry.
            selectedPhotos.associate { photo ->
                val albumItem = viewModel.getAlbumItemById(photo.id)
                photo.id to FileMetadata(fileName = albumItem?.file?.name ?: "")
            }.filter { it.value.fileName.isNotEmpty() }
        } else {
            // Non-shared albums send null metadata instead of an empty map.
            null
        }

        when (val result = viewModel.downloadFilesWithManager(fileIds, isPhotoAlbum, fileMetadata)) {
            is BatchDownloadResult.Success -> {
                // When cold-storage files are involved, this branch only leaves multi-select mode
                // and shows no toast.
                if (result.hasColdStorageFiles) {
                    viewModel.disableMultiSelectMode()
                } else if (result.downloadCount == 0) {
                    val message = if (result.totalCount == 1) {
                        context.getString(R.string.download_single_exists)
                    } else {
                        context.getString(
                            R.string.download_multiple_exists,
                            LocaleFormatterUtil.formatNumber(result.totalCount)
                        )
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    // The banner is hidden only in outcomes where nothing new was downloaded or
                    // the download failed. Started downloads leave it as is.
                    viewModel.hideDownloadBanner()
                    viewModel.disableMultiSelectMode()
                } else {
                    val message = if (result.downloadCount == 1) {
                        context.getString(R.string.download_single_started)
                    } else {
                        context.getString(
                            R.string.download_multiple_started,
                            LocaleFormatterUtil.formatNumber(result.downloadCount)
                        )
                    }
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    viewModel.disableMultiSelectMode()
                }
            }
            is BatchDownloadResult.PartiallyCompleted -> {
                if (result.hasColdStorageFiles) {
                    viewModel.disableMultiSelectMode()
                } else {
                    // Both counts are locale-formatted into one message; for example, 4 started
                    // and 2 already present.
                    val message = context.getString(
                        R.string.download_partial_started,
                        LocaleFormatterUtil.formatNumber(result.downloadCount),
                        LocaleFormatterUtil.formatNumber(result.existingCount)
                    )
                    Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                    viewModel.disableMultiSelectMode()
                }
            }
            is BatchDownloadResult.AlreadyExists -> {
                val message = if (result.existingCount == 1) {
                    context.getString(R.string.download_single_exists)
                } else {
                    context.getString(
                        R.string.download_multiple_exists,
                        LocaleFormatterUtil.formatNumber(result.existingCount)
                    )
                }
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                viewModel.hideDownloadBanner()
                viewModel.disableMultiSelectMode()
            }
            is BatchDownloadResult.Failed -> {
                // Without an ErrorInfo on the result, one is built from the reason with the
                // UNKNOWN_ERROR type. Its message, when non-null, replaces the generic text chosen
                // by selection size.
                val errorInfo = result.errorInfo ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, result.reason)
                val message = errorInfo.message ?: if (selectedPhotos.size == 1) {
                    context.getString(R.string.download_single_failed)
                } else {
                    context.getString(R.string.download_multiple_failed, LocaleFormatterUtil.formatNumber(selectedPhotos.size))
                }
                viewModel.hideDownloadBanner()
                // Failures use the slide-in notification with a warning icon instead of a toast.
                showSlideInNotification(
                    scope, showNotification, notificationMessage,
                    notificationIsSuccess, notificationIcon, notificationKey,
                    message, isSuccess = false, icon = Icons.Default.Warning
                )
                viewModel.disableMultiSelectMode()
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Error downloading photos")
        val errorInfo = ErrorHandler.mapException(e)
        val message = errorInfo.message ?: if (selectedPhotos.size == 1) {
            context.getString(R.string.download_single_failed)
        } else {
            context.getString(R.string.download_multiple_failed, selectedPhotos.size.toString())
        }
        viewModel.hideDownloadBanner()
        showSlideInNotification(
            scope, showNotification, notificationMessage,
            notificationIsSuccess, notificationIcon, notificationKey,
            message, isSuccess = false, icon = Icons.Default.Warning
        )
        viewModel.disableMultiSelectMode()
    } finally {
        // Runs after success, failure and exception alike, so the processing flag never stays on
        // "download".
        processingAction.value = null
    }
}
