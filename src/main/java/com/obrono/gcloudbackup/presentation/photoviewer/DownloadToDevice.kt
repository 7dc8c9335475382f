/*
 * Asks the download use case to fetch one photo or video to the device and records the outcome in
 * the view model's per-photo file operation state. Each result branch either writes a final
 * FileOperationState (success or error) for the photo id, or removes that entry and opens the
 * cold-storage restore dialog. Cancellation removes the entry and is rethrown. Any other exception
 * is mapped by ErrorHandler into an error state plus a warning notification.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Warning
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.FileMetadata
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.SharedItemMetadata
import com.obrono.gcloudbackup.util.ErrorHandler
import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

// Download to Device function
suspend fun PhotoViewerViewModel.downloadToDevice(
    currentPhoto: PhotoModel,
    linkedMetadata: SharedItemMetadata?,
    updatedMap: Map<Long, FileMetadata>
) {
    try {
        // linkedMetadata only feeds this log line; the download itself relies on updatedMap.
        Timber.d("Downloading photo ${currentPhoto.id} to device, hasMetadata=${linkedMetadata != null}")
        
        // Passes a one-element id list with restorePath=null, and the use case's Result picks the
        // branch below.
        val result = downloadFilesWithManagerUseCase(
            photoIds = listOf(currentPhoto.id),
            isVideo = currentPhoto.isVideo,
            restorePath = null,
            fileMetadataMap = updatedMap
        )
        
        when (result) {
            is DownloadFilesWithManagerUseCase.Result.Success -> {
                // A Success result can still carry cold-storage files, so the flag is checked here
                // as well as in the separate HasColdStorageFiles branch, and both cases end the
                // same way.
                if (result.hasColdStorageFiles) {
                    // Files were in cold storage, retrieval was initiated - show dialog
                    Timber.d("Cold storage retrieval initiated")
                    // The entry is removed instead of being set to a final state, because only a
                    // retrieval was started here.
                    removeFileOperation(currentPhoto.id)
                    showColdStorageRestoreInfoDialog()
                } else {
                    // Normal download queued successfully
                    updateFileOperation(
                        currentPhoto.id,
                        FileOperationState(
                            state = FileDownloadState.COMPLETED_SUCCESS,
                            isRestore = false
                        )
                    )
                    Timber.d("Download queued successfully")
                }
            }
            is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                // File already exists locally
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = false
                    )
                )
                Timber.d("File already exists")
            }
            is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                // Some files exist, others queued for download
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = false
                    )
                )
                // PartiallyExists gets the same COMPLETED_SUCCESS state as AllExist and a normal
                // Success, so only the logs tell these cases apart.
                Timber.d("Some files existed, others queued for download")
            }
            is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                // Files are in cold storage - show restore info dialog
                Timber.d("Cold storage files detected: ${result.coldStorageFiles.size}")
                removeFileOperation(currentPhoto.id)
                showColdStorageRestoreInfoDialog()
            }
            is DownloadFilesWithManagerUseCase.Result.Failed -> {
                // Download failed
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_ERROR,
                        isRestore = false,
                        errorMessage = result.reason
                    )
                )
                // The reason from Failed becomes the stored errorMessage. Unlike the catch path
                // below, this branch shows no notification.
                Timber.e("Download failed: ${result.reason}")
            }
        }

    } catch (e: CancellationException) {
        // CancellationException is an Exception, so this clause must stay ahead of the general
        // one. It drops the operation entry and rethrows so the coroutine's cancellation still
        // propagates.
        removeFileOperation(currentPhoto.id)
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Failed to download file")
        // The raw exception goes to the log, while the stored state and the notification both use
        // the mapped message.
        val errorInfo = ErrorHandler.mapException(e)
        updateFileOperation(
            currentPhoto.id,
            FileOperationState(
                state = FileDownloadState.COMPLETED_ERROR,
                isRestore = false,
                errorMessage = errorInfo.message
            )
        )
        showNotification(errorInfo.message, false, Icons.Default.Warning)
    }
}
