/*
 * Runs a multi-select download of album items. It builds per-item file metadata, passes the ids to
 * the view model's download manager, and turns the resulting BatchDownloadResult into a toast or a
 * slide-in error notification. Progress state is set before any work, and the processing action is
 * cleared in finally, so the indicator resets on every path. Every outcome, including a thrown
 * exception, ends by leaving multi-select mode. The banner is hidden only when nothing new starts
 * downloading.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LocaleFormatterUtil

/**
 * The MutableState parameters are Compose state holders that this function writes in place; scope
 * is only forwarded to showSlideInNotification.
 */
private suspend fun downloadSelectedPhotos(
    selectedPhotos: List<PhotoModel>,
    viewModel: AlbumDetailsViewModel,
    context: android.content.Context,
    processingAction: MutableState<String?>,
    currentOperation: MutableState<OperationProgress?>,
    scope: kotlinx.coroutines.CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>
) {
    // Show progress indicators before any async work
    setProcessingAction(processingAction, "download")

    try {
        // totalItems counts every selected item, including ones later dropped from the metadata
        // map for having no file name.
        setCurrentOperation(
            currentOperation,
            OperationProgress(operation = LongRunningOperation.DOWNLOAD, totalItems = selectedPhotos.size)
        )
        val mediaIds = selectedPhotos.map { it.id }
        // One video anywhere in the selection marks the whole batch as video, so 3 photos plus 1
        // video gives true.
        val isVideo = selectedPhotos.any { it.isVideo() }

        // Collect metadata from the selected photos' UI state; entries without a file name are dropped
        val fileMetadata = selectedPhotos.associate { photo ->
            val albumContent = viewModel.getAlbumItemById(photo.id)
            // Cold storage is decided per item with selectMode true; only those items get a
            // thumbnail URL and a restriction flag.
            val isColdStorage = com.obrono.gcloudbackup.util.ColdStorageViewerHelper.canUseThumbnailFallback(
                photo = photo,
                selectMode = true
            )
            // An item not found by getAlbumItemById gets an empty file name, and the filter below
            // drops it. mediaIds keeps every id, so 5 selected with 1 missing sends 5 ids but only
            // 4 metadata entries.
            photo.id to FileMetadata(
                fileName = albumContent?.file?.name ?: "",
                thumbnailUrl = if (isColdStorage) (albumContent?.file?.largeThumb ?: photo.largeThumb) else null,
                isRestricted = isColdStorage && com.obrono.gcloudbackup.util.ColdStorageViewerHelper.isColdStorageFullyRestricted(photo, true)
            )
        }.filter { it.value.fileName.isNotEmpty() }

        // Suspends until the manager returns one of the four BatchDownloadResult cases handled
        // below.
        val downloadResult = viewModel.downloadFilesWithManager(mediaIds, isVideo, fileMetadata)

        when (downloadResult) {
            is BatchDownloadResult.Success -> {
                // Cold storage files - no toast shown here
                if (downloadResult.hasColdStorageFiles) {
                    // Batches with cold storage files show no toast here and leave the download
                    // banner as it is.
                    viewModel.disableMultiSelectMode()
                } else if (downloadResult.downloadCount == 0) {
                    // All files already existed
                    val message = if (downloadResult.totalCount == 1) {
                        // With downloadCount 0 nothing new started; totalCount chooses the
                        // singular or plural text, so 1 gives the single message and 4 gives the
                        // plural with a formatted 4.
                        context.getString(R.string.download_single_exists)
                    } else {
                        context.getString(
                            R.string.download_multiple_exists,
                            LocaleFormatterUtil.formatNumber(downloadResult.totalCount)
                        )
                    }
                    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                    // The banner is hidden because no download is running after an all-existing
                    // result.
                    viewModel.hideDownloadBanner()
                    viewModel.disableMultiSelectMode()
                } else {
                    // Download started
                    val message = if (downloadResult.downloadCount == 1) {
                        // With downloadCount 1 the single message is used; otherwise the count is
                        // passed through formatNumber.
                        context.getString(R.string.download_single_started)
                    } else {
                        context.getString(
                            R.string.download_multiple_started,
                            LocaleFormatterUtil.formatNumber(downloadResult.downloadCount)
                        )
                    }
                    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                    viewModel.disableMultiSelectMode()
                }
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                // Cold storage files - no toast shown here
                if (downloadResult.hasColdStorageFiles) {
                    viewModel.disableMultiSelectMode()
                } else {
                    // Mixed result: some started, some already existed
                    val message = context.getString(
                        R.string.download_partial_started,
                        LocaleFormatterUtil.formatNumber(downloadResult.downloadCount),
                        LocaleFormatterUtil.formatNumber(downloadResult.existingCount)
                    )
                    // The message carries both counts, so 3 started and 2 existing are shown
                    // together, and the banner stays visible.
                    android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                    viewModel.disableMultiSelectMode()
                }
            }

            is BatchDownloadResult.AlreadyExists -> {
                // All files already existed
                val message = if (downloadResult.existingCount == 1) {
                    // This case counts with existingCount rather than totalCount, but otherwise
                    // matches the Success path where downloadCount is 0.
                    context.getString(R.string.download_single_exists)
                } else {
                    context.getString(
                        R.string.download_multiple_exists,
                        LocaleFormatterUtil.formatNumber(downloadResult.existingCount)
                    )
                }
                android.widget.Toast.makeText(context, message, android.widget.Toast.LENGTH_SHORT).show()
                viewModel.hideDownloadBanner()
                viewModel.disableMultiSelectMode()
            }

            is BatchDownloadResult.Failed -> {
                // Download failed - use ErrorInfo if available, otherwise build one from the reason
                val errorInfo = downloadResult.errorInfo
                    ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, downloadResult.reason)

                // A message from errorInfo is preferred. The generic fallback counts
                // selectedPhotos.size, not the filtered metadata size.
                val errorMessage = errorInfo.message
                    ?: if (selectedPhotos.size == 1) {
                        context.getString(R.string.download_single_failed)
                    } else {
                        context.getString(
                            R.string.download_multiple_failed,
                            LocaleFormatterUtil.formatNumber(selectedPhotos.size)
                        )
                    }

                // The banner is hidden before the error notification slides in.
                viewModel.hideDownloadBanner()
                // false selects the failure styling and is paired with the warning icon.
                showSlideInNotification(
                    scope, showNotification, notificationMessage, notificationIsSuccess,
                    notificationIcon, notificationKey, errorMessage, false, Icons.Default.Warning
                )
                viewModel.disableMultiSelectMode()
            }
        }
    } catch (e: Exception) {
        // Any exception thrown while building metadata or inside downloadFilesWithManager is
        // logged here and handled like a Failed result.
        timber.log.Timber.e(e, "Error downloading photos")

        // Map the exception to a user-facing error
        val errorMessage = ErrorHandler.mapException(e)
        // Uses the same fallback as the Failed case when the mapped error has no message.
        val displayMessage = errorMessage.message
            ?: if (selectedPhotos.size == 1) {
                context.getString(R.string.download_single_failed)
            } else {
                context.getString(
                    R.string.download_multiple_failed,
                    LocaleFormatterUtil.formatNumber(selectedPhotos.size)
                )
            }

        viewModel.hideDownloadBanner()
        showSlideInNotification(
            scope, showNotification, notificationMessage, notificationIsSuccess,
            notificationIcon, notificationKey, displayMessage, false, Icons.Default.Warning
        )
        viewModel.disableMultiSelectMode()
    } finally {
        // Runs after success, failure and exceptions alike, so the processing indicator is always
        // cleared.
        setProcessingAction(processingAction, null)
    }
}
