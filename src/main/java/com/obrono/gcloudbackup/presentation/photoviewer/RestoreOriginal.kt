/*
 * Restores one photo to its original location through the download use case and records the result
 * in the viewer's file-operation state. Queued and existing files are marked as completed
 * restores. Queued results also re-check whether the current photo now exists locally.
 * Cold-storage results drop the operation and open an info dialog. Failures and thrown exceptions
 * keep an error state and show a warning. Cancellation removes the operation and is rethrown.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata
import com.obrono.gcloudbackup.util.ErrorHandler

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Passes fileMetadataMap through to the use case. The metadata argument is read only for the log
 * line below.
 */
internal suspend fun PhotoViewerViewModel.restoreOriginal(
    currentPhoto: PhotoModel,
    metadata: SharedItemMetadata?,
    fileMetadataMap: Map<Long, FileMetadata>,
) {
    try {
        Timber.d("Restoring photo ${currentPhoto.id} to original location, hasMetadata=${metadata != null}")

        // restorePath is always "restore" here, unlike initiateColdStorageRestore, which can pass
        // null.
        when (val result = downloadFilesWithManagerUseCase(
            photoIds = listOf(currentPhoto.id),
            isVideo = currentPhoto.isVideo,
            restorePath = "restore",
            fileMetadataMap = fileMetadataMap
        )) {
            is DownloadFilesWithManagerUseCase.Result.Success -> {
                if (!result.hasColdStorageFiles) {
                    // Both branches write the same completed state; only the log line differs.
                    if (result.restoredToDownloads) {
                        updateFileOperation(
                            currentPhoto.id,
                            FileOperationState(
                                state = FileDownloadState.COMPLETED_SUCCESS,
                                isRestore = true
                            )
                        )
                        Timber.d("Restore redirected to Downloads folder")
                    } else {
                        updateFileOperation(
                            currentPhoto.id,
                            FileOperationState(
                                state = FileDownloadState.COMPLETED_SUCCESS,
                                isRestore = true
                            )
                        )
                        Timber.d("Restore queued successfully")
                    }
                    // Runs after a queued restore and in PartiallyExists, but not in AllExist.
                    checkCurrentPhotoLocalExistence()
                } else {
                    // A cold-storage file opens an info dialog here, where
                    // initiateColdStorageRestore shows a notification.
                    Timber.d("Cold storage retrieval initiated for restore")
                    removeFileOperation(currentPhoto.id)
                    showColdStorageRestoreInfoDialog()
                }
            }
            is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                // The file is already in place, so no local existence check follows.
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = true
                    )
                )
                Timber.d("File already exists at original location")
            }

            is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = true
                    )
                )
                Timber.d("Some files existed, others queued for restore")
                checkCurrentPhotoLocalExistence()
            }

            is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                Timber.d("Cold storage files detected during restore: ${result.coldStorageFiles.size}")
                removeFileOperation(currentPhoto.id)
                showColdStorageRestoreInfoDialog()
            }
            is DownloadFilesWithManagerUseCase.Result.Failed -> {
                // Extract meaningful error message from ErrorInfo or use fallback
                val errorMessage = result.errorInfo?.message
                    ?: result.reason
                    ?: context.getString(R.string.restore_single_failed)
                // The failure is kept as COMPLETED_ERROR with its message, not removed. The
                // message falls back from ErrorInfo, to reason, to the generic string.
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_ERROR,
                        isRestore = true,
                        errorMessage = errorMessage
                    )
                )
                showNotification(errorMessage, false, Icons.Default.Warning)
                Timber.e("Restore failed: ${result.reason}")
            }
        }
    } catch (e: CancellationException) {
        // Cancellation clears the operation and is rethrown. It is caught before Exception so that
        // no error state or warning is shown for it.
        removeFileOperation(currentPhoto.id)
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Failed to restore file")
        // A thrown exception is also recorded as COMPLETED_ERROR, using the mapped message that
        // the notification shows.
        val errorInfo = ErrorHandler.mapException(e)
        updateFileOperation(
            currentPhoto.id,
            FileOperationState(
                state = FileDownloadState.COMPLETED_ERROR,
                isRestore = true,
                errorMessage = errorInfo.message
            )
        )
        showNotification(errorInfo.message, false, Icons.Default.Warning)
    }
}
