/*
 * Runs a batch download for the selected photos and turns its result into feedback for the user.
 * It first records a DOWNLOAD entry in currentOperation. It then builds a per-file metadata map
 * from the view model's album items and the cold-storage helper, and passes the ids, the video
 * flag and the map to downloadFilesWithManager. Success, partial and already-exists results show a
 * short toast, but results flagged as holding cold-storage files show nothing here. Failures and
 * thrown exceptions hide the download banner and launch a slide-in warning on the given scope, and
 * every path ends by leaving multi-select mode.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import com.obrono.gcloudbackup.presentation.OperationProgress
import com.obrono.gcloudbackup.presentation.LongRunningOperation
import android.content.Context
import android.widget.Toast
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ColdStorageViewerHelper
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

/**
 * Downloads the given photos and reports the outcome through a toast
 * or a slide-in notification, then leaves multi-select mode.
 */
suspend fun downloadSelectedPhotos(
    availablePhotos: List<PhotoModel>,
    viewModel: AlbumDetailsViewModel,
    context: Context,
    currentOperation: MutableState<OperationProgress?>,
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String?>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<ImageVector?>,
    notificationKey: MutableState<Int>
) {
    try {
        // Mark the download operation as in progress
        currentOperation.value = OperationProgress(
            operation = LongRunningOperation.DOWNLOAD,
            totalItems = availablePhotos.size
        )
        // Ids come from every available photo, while the metadata map below can drop entries, so
        // the manager may receive ids that have no metadata.
        val photoIds = availablePhotos.map { it.id }

        // Check if any selected item is a video
        val hasVideoFiles = availablePhotos.any { it.isVideo() }

        // Build per-file metadata keyed by photo id, keeping only entries with a file name
        val metadataMap = availablePhotos.associate { photo ->
            val albumItem = viewModel.getAlbumItemById(photo.id)
            // The fallback check runs per photo with cold storage forced on. Only when it applies
            // does the entry get a large thumbnail, taken from the album item first and the photo
            // second, and only then can it be marked fully restricted.
            val isThumbnailFallback = ColdStorageViewerHelper.canUseThumbnailFallback(
                photo = photo,
                isColdStorageEnabled = true
            )
            // A missing album item or file gives an empty name, which the filterValues call then
            // removes. If a photo id repeats, associate keeps the last pair.
            photo.id to FileMetadata(
                fileName = albumItem?.file?.name ?: "",
                largeThumb = if (isThumbnailFallback) {
                    albumItem?.file?.largeThumb ?: photo.largeThumb
                } else {
                    null
                },
                isFullyRestricted = isThumbnailFallback &&
                    ColdStorageViewerHelper.isColdStorageFullyRestricted(photo, true)
            )
        }.filterValues { it.fileName.isNotEmpty() }

        // Start the download and report the result
        when (val result = viewModel.downloadFilesWithManager(
            fileIds = photoIds,
            hasVideoFiles = hasVideoFiles,
            fileMetadataMap = metadataMap
        )) {
            is BatchDownloadResult.Success -> {
                // A success flagged with cold-storage files skips the toast, so leaving
                // multi-select is the only visible step.
                if (result.hasColdStorageFiles) {
                    viewModel.disableMultiSelectMode()
                    return
                }
                // A count of exactly 1 uses the singular string. Any other count, zero included,
                // uses the plural string with a locale-formatted number.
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
                return
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                if (result.hasColdStorageFiles) {
                    viewModel.disableMultiSelectMode()
                    return
                }
                // The message carries two separately formatted counts: downloads newly started and
                // files already present.
                val message = context.getString(
                    R.string.download_partial_started,
                    LocaleFormatterUtil.formatNumber(result.downloadCount),
                    LocaleFormatterUtil.formatNumber(result.existingCount)
                )
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                viewModel.disableMultiSelectMode()
                return
            }

            is BatchDownloadResult.AlreadyExists -> {
                val message = context.getString(
                    R.string.download_multiple_exists,
                    LocaleFormatterUtil.formatNumber(result.existingCount)
                )
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show()
                viewModel.disableMultiSelectMode()
                return
            }

            is BatchDownloadResult.Failed -> {
                // A message from the result's error info takes precedence. Without one, the
                // generic text cites the number of photos passed in, not a count from the result.
                val message = result.errorInfo?.message ?: context.getString(
                    R.string.download_multiple_failed,
                    LocaleFormatterUtil.formatNumber(availablePhotos.size)
                )
                // The download banner is hidden only on the failure paths, before the warning
                // slides in.
                viewModel.hideDownloadBanner()
                // The notification state is written through the caller's MutableState holders,
                // with isSuccess false and a warning icon.
                scope.showSlideInNotification(
                    showNotificationBar = showNotification,
                    notificationMessage = notificationMessage,
                    notificationIsSuccess = notificationIsSuccess,
                    notificationIcon = notificationIcon,
                    notificationKey = notificationKey,
                    message = message,
                    isSuccess = false,
                    icon = Icons.Default.Warning
                )
                viewModel.disableMultiSelectMode()
                return
            }
        }
    } catch (e: Exception) {
        // Exceptions from building the metadata or from the download call land here. They are
        // logged, mapped to error info, and reported the same way as a Failed result.
        Timber.e(e, "Error downloading photos")
        val errorInfo = ErrorHandler.mapException(e)
        viewModel.hideDownloadBanner()
        scope.showSlideInNotification(
            showNotificationBar = showNotification,
            notificationMessage = notificationMessage,
            notificationIsSuccess = notificationIsSuccess,
            notificationIcon = notificationIcon,
            notificationKey = notificationKey,
            message = errorInfo.message,
            isSuccess = false,
            icon = Icons.Default.Warning
        )
        viewModel.disableMultiSelectMode()
    }
}
