/*
 * Turns the outcome of the download use case for a single photo into viewer state and user
 * feedback. AllExist, PartiallyExists and a Success without cold-storage files record the
 * operation as completed. Cold-storage outcomes and failures remove the operation and show a
 * notification. Cancellation also removes the operation but is rethrown, so the calling coroutine
 * still ends as cancelled.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Restore
import androidx.compose.material.icons.filled.Warning

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.DownloadFilesWithManagerUseCase
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.state.ColdStorageAction
import com.obrono.gcloudbackup.util.ErrorHandler

import timber.log.Timber
import kotlin.coroutines.cancellation.CancellationException

/**
 * Starts a download, or a restore when isRestore is true, for one photo. Every path either marks
 * the photo's file operation as completed or removes it. Any thrown exception other than a
 * cancellation becomes a warning notification.
 */
internal suspend fun PhotoViewerViewModel.initiateColdStorageRestore(
    currentPhoto: PhotoModel,
    pendingAction: ColdStorageAction,
    isRestore: Boolean
) {
    try {
        Timber.d("Initiating cold storage restore for file: ${currentPhoto.id}, action=$pendingAction")

        // The same use case serves both a plain download and a restore; only this argument
        // differs: null for a download, "restore" for a restore.
        val operationType = if (isRestore) "restore" else null

        // The list holds just this photo, so every result below concerns this one id.
        when (val result = downloadFilesWithManagerUseCase(
            photoIds = listOf(currentPhoto.id),
            isVideo = currentPhoto.isVideo,
            restorePath = operationType
        )) {
            is DownloadFilesWithManagerUseCase.Result.Success -> {
                // A Success can still report cold-storage files. Such a file cannot be fetched
                // yet, so the operation is removed, as in the HasColdStorageFiles branch.
                if (!result.hasColdStorageFiles) {
                    updateFileOperation(
                        currentPhoto.id,
                        FileOperationState(
                            state = FileDownloadState.COMPLETED_SUCCESS,
                            isRestore = isRestore
                        )
                    )
                    Timber.d("Download queued for file ${currentPhoto.id}")
                } else {
                    removeFileOperation(currentPhoto.id)
                    Timber.d("Cold storage retrieval initiated for file ${currentPhoto.id}")
                    showNotification(
                        context.getString(R.string.cold_storage_restore_notification_message),
                        true,
                        Icons.Default.Restore
                    )
                }
            }
            is DownloadFilesWithManagerUseCase.Result.AllExist -> {
                // A file already on the device counts as success, and no notification is shown.
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = isRestore
                    )
                )
                Timber.d("File already exists on device")
            }

            is DownloadFilesWithManagerUseCase.Result.PartiallyExists -> {
                // This is marked completed even though part of the work may only be queued.
                updateFileOperation(
                    currentPhoto.id,
                    FileOperationState(
                        state = FileDownloadState.COMPLETED_SUCCESS,
                        isRestore = isRestore
                    )
                )
                Timber.d("Some files existed, others queued for download")
            }

            is DownloadFilesWithManagerUseCase.Result.HasColdStorageFiles -> {
                removeFileOperation(currentPhoto.id)
                Timber.d("Cold storage files detected, retrieval initiated for file ${currentPhoto.id}")
                showNotification(
                    context.getString(R.string.cold_storage_restore_notification_message),
                    true,
                    Icons.Default.Restore
                )
            }
            is DownloadFilesWithManagerUseCase.Result.Failed -> {
                // Unlike restoreOriginal, a failure here removes the operation instead of
                // recording an error state. The notification is the only feedback.
                removeFileOperation(currentPhoto.id)
                Timber.e("Failed to initiate cold storage restore: ${result.reason}")
                // Extract meaningful error message from ErrorInfo or use fallback
                val errorMessage = result.errorInfo?.message
                    ?: result.reason
                    ?: context.getString(R.string.restore_single_failed)
                // The message falls back in order: the ErrorInfo message, then the reason, then
                // the generic string. For example, a null errorInfo with reason "timeout" shows
                // "timeout".
                showNotification(errorMessage, false, Icons.Default.Warning)
            }
        }
    } catch (e: CancellationException) {
        // This catch must come before the Exception catch, since CancellationException is an
        // Exception. Otherwise a cancelled job would show a warning and lose its cancellation. The
        // rethrow keeps it cancelled.
        removeFileOperation(currentPhoto.id)
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Failed to initiate cold storage restore")
        removeFileOperation(currentPhoto.id)
        // ErrorHandler turns the thrown exception into the message the user sees.
        val errorInfo = ErrorHandler.mapException(e)
        showNotification(errorInfo.message, false, Icons.Default.Warning)
    }
}
