/*
 * Shares one viewer photo as a file by asking the multi-file share use case to prepare it, and
 * feeds its progress into the view model's file operation entry for that photo while it works. The
 * result decides how sharing ends. A ready intent is emitted on the view model's share intent
 * flow. A started download leaves the progress entry in place. A failure or a thrown exception
 * removes the entry and shows a warning notification. Cancellation also clears the entry, but it
 * is rethrown so the caller's coroutine stops normally.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.ShareMultipleFilesUseCase
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata
import com.obrono.gcloudbackup.util.ErrorHandler
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

internal suspend fun PhotoViewerViewModel.shareViaFiles(currentPhoto: PhotoModel, metadata: SharedItemMetadata?) {
    try {
        Timber.d("Sharing file for photo ${currentPhoto.id}, hasMetadata=${metadata != null}")
        // File names and thumbnails are only passed when metadata is available
        val fileNames = metadata?.let { mapOf(currentPhoto.id to it.fileName) }
        val thumbUrls = metadata?.let { meta ->
            val url = if (currentPhoto.isVideo) meta.videoThumbUrl else meta.largeThumbUrl
            url?.let { mapOf(currentPhoto.id to it) }
        }
        
        // The single photo is wrapped in a one-element list because the use case takes a batch of
        // id and video-flag pairs.
        val shareResult = shareMultipleFilesUseCase(
            selectedPhotos = listOf(Pair(currentPhoto.id, currentPhoto.isVideo)), // Pair(fileId, isVideo)
            onProgressUpdate = { progress ->
                // Update file operation state for download progress
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        FileDownloadState.PREPARING,
                        false,
                        progress = progress
                    )
                )
            },
            fileNamesMap = fileNames,
            thumbnailUrlsMap = thumbUrls
        )
        
        when (shareResult) {
            is ShareMultipleFilesUseCase.ShareResult.ReadyToShare -> {
                // The progress entry is cleared before the intent is emitted, so the photo no
                // longer shows as preparing.
                removeFileOperation(currentPhoto.id)
                _shareIntent.emit(shareResult.intent)
                Timber.d("Share intent ready for photo ${currentPhoto.id}")
            }
            is ShareMultipleFilesUseCase.ShareResult.DownloadStarted -> {
                Timber.d("Download started for sharing photo ${currentPhoto.id}")
                // Don't remove file operation yet
            }
            is ShareMultipleFilesUseCase.ShareResult.Failed -> {
                removeFileOperation(currentPhoto.id)
                Timber.e("Failed to share: ${shareResult.message}")
                // The use case's message is shown when present; the generic share failure string
                // is used only when it is null.
                showNotification(shareResult.message ?: context.getString(R.string.share_failed), isSuccess = false, icon = Icons.Default.Warning)
            }
        }
    } catch (e: CancellationException) {
        removeFileOperation(currentPhoto.id)
        // Rethrowing keeps cancellation working; without it the general catch below would turn
        // cancellation into an error notification.
        throw e
    } catch (e: Exception) {
        removeFileOperation(currentPhoto.id)
        Timber.e(e, "Failed to share files")
        // The exception is mapped to an info object, and only its message reaches the user.
        val errorInfo = ErrorHandler.mapException(e)
        showNotification(errorInfo.message, isSuccess = false, icon = Icons.Default.Warning)
    }
}
