package com.obrono.gcloudbackup.presentation.home.components

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Environment
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.material.icons.filled.Delete
import androidx.compose.material.icons.filled.Lock
import androidx.compose.material.icons.filled.Restore
import androidx.compose.ui.graphics.vector.ImageVector
import androidx.core.content.FileProvider
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.presentation.home.components.editor.PhotoEditorActivity
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import java.io.File
import timber.log.Timber

// Helper functions for the fullscreen photo viewer. They handle the results of delete, undo and
// download operations: showing notifications, clearing pending results, refreshing file existence
// and launching the photo editor after a download.
private fun handleDeleteResult(
    deleteResult: DeleteResult?,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    clearResult: () -> Unit,
    refreshFileExistence: () -> Unit,
    launchPermissionRequest: (PendingIntent) -> Unit
) {
    when (deleteResult) {
        is DeleteResult.Success -> {
            showNotification(
                context.getString(R.string.notification_file_deleted),
                true,
                Icons.Default.Delete
            )
            clearResult()
            refreshFileExistence()
        }
        is DeleteResult.Failure -> {
            showNotification(
                context.getString(R.string.notification_delete_failed),
                false,
                Icons.Default.Close
            )
            // The file existence is not refreshed on failure, so the file is still treated as
            // present.
            clearResult()
        }
        is DeleteResult.RequiresPermission -> {
            try {
                // Only a failed launch clears the result here. After a successful launch the
                // RequiresPermission result stays set while the system permission prompt is
                // handled.
                launchPermissionRequest(deleteResult.intent)
            } catch (e: Exception) {
                Timber.e(e, "FullscreenPhotoViewer: Error launching permission intent")
                showNotification(
                    context.getString(R.string.notification_delete_permission_required),
                    false,
                    Icons.Default.Lock
                )
                clearResult()
            }
        }
        // A null result means nothing is pending, so nothing is shown or cleared.
        null -> Unit
    }
}
private fun handleUndoResult(
    undoResult: DeleteResult?,
    undoOperation: UndoDeleteOperation?,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    clearResult: () -> Unit
) {
    when (undoResult) {
        is DeleteResult.Success -> {
            // When there is no undo operation or no file list, this falls back to 1 and shows the
            // single-file message.
            val count = undoOperation?.deletedFiles?.size ?: 1
            val message = if (count == 1) {
                context.getString(R.string.restore_single_success)
            } else {
                context.getString(R.string.restore_multiple_success, count)
            }
            showNotification(message, true, Icons.Default.Restore)
            clearResult()
        }
        is DeleteResult.Failure -> {
            val count = undoOperation?.deletedFiles?.size ?: 1
            val message = if (count == 1) {
                context.getString(R.string.restore_single_failed)
            } else {
                context.getString(R.string.restore_multiple_failed, count)
            }
            showNotification(message, false, Icons.Default.Close)
            clearResult()
        }
        is DeleteResult.RequiresPermission -> {
            showNotification(
                context.getString(R.string.restore_permission_required),
                false,
                Icons.Default.Lock
            )
            clearResult()
        }
        null -> Unit
    }
}

/**
 * Handle both deletion results
 */
private fun handleBothDeleteState(
    bothDeleteState: com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult,
    context: Context,
    showNotification: (String, Boolean, ImageVector?) -> Unit,
    refreshFileExistence: () -> Unit,
    onSuccess: (() -> Unit)? = null
) {
    when (bothDeleteState) {
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.BothSuccess -> {
            showNotification(
                context.getString(R.string.notification_file_deleted),
                true,
                Icons.Default.Delete
            )
            refreshFileExistence()
            onSuccess?.invoke()
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.PartialSuccess -> {
            // A partial result counts as deleted when the local copy went, whatever happened on
            // the server. Only a failed local delete is reported as a failure.
            if (bothDeleteState.localSuccess) {
                showNotification(
                    context.getString(R.string.notification_file_deleted),
                    true,
                    Icons.Default.Delete
                )
                refreshFileExistence()
                onSuccess?.invoke()
            } else {
                showNotification(
                    context.getString(R.string.notification_delete_failed),
                    false,
                    Icons.Default.Close
                )
            }
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.LocalFailure -> {
            showNotification(
                context.getString(R.string.notification_delete_failed),
                false,
                Icons.Default.Close
            )
        }
        is com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase.BothDeletionResult.ServerFailure -> {
            // Server deletion failed: nothing is shown to the user
        }
        else -> { // Other cases like ServerSuccess
            // No action needed
        }
    }
}

/**
 * Launch the Photo Editor screen for the given photo once its file is available in Downloads.
 */
suspend fun launchPhotoEditorAfterDownload(
    photoId: Long,
    context: Context,
    getPhotoDetails: suspend (Long) -> PhotoDetailsResult?
): Boolean {
    try {
        val details = getPhotoDetails(photoId)
        // Videos and unknown photo ids never open the editor and return false.
        if (details != null && !details.isVideo) {
            val downloadsDir = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DOWNLOADS)
            if (downloadsDir != null) {
                // A photo without a name cannot be located in Downloads, so no launch is
                // attempted.
                val fileName = details.name ?: return false
                val file = File(downloadsDir, fileName)

                // The editor opens only when the downloaded file exists and can be read. Otherwise
                // this returns false without an error.
                if (file.exists() && file.canRead()) {
                    // The authority must match a FileProvider configured in the app. getUriForFile
                    // throws if the file is outside that provider's paths, which ends in the catch
                    // below and returns false.
                    val uri = FileProvider.getUriForFile(context, "${context.packageName}.provider", file)
                    val editorIntent = Intent(context, PhotoEditorActivity::class.java).apply {
                        putExtra("imageUri", uri.toString())
                        putExtra("photoId", photoId)
                    }
                    context.startActivity(editorIntent)
                    return true
                }
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to auto-launch photo editor for photo $photoId")
    }
    return false
}

/**
 * Handle download success state
 */
private suspend fun handleDownloadSuccess(
    photoId: Long,
    currentState: FileOperationState,
    localFileOperations: MutableMap<Long, FileOperationState>,
    pendingEditPhotoId: Long?,
    clearPendingEdit: () -> Unit,
    launchEditor: suspend (Long) -> Boolean
) {
    // The state is recorded as COMPLETED_SUCCESS before the editor is launched, so a failed launch
    // never changes the download state.
    localFileOperations[photoId] = currentState.copy(downloadState = FileDownloadState.COMPLETED_SUCCESS)
    // Handle auto-launch if pending
    if (pendingEditPhotoId != null && pendingEditPhotoId == photoId) {
        // The pending edit is cleared before the launch and the launch result is ignored, so the
        // editor is tried at most once per pending request, even if it returns false.
        clearPendingEdit()
        launchEditor(photoId)
    }
}

/**
 * Handle download failure state
 */
private fun handleDownloadFailure(
    photoId: Long,
    currentState: FileOperationState,
    localFileOperations: MutableMap<Long, FileOperationState>,
    pendingEditPhotoId: Long?,
    clearPendingEdit: () -> Unit
) {
    val message = if (currentState.isRestore) "File restore failed" else "File download failed"
    localFileOperations[photoId] = currentState.copy(
        downloadState = FileDownloadState.COMPLETED_ERROR,
        message = message
    )
    // Clear pending edit if it was this photo
    if (pendingEditPhotoId != null && pendingEditPhotoId == photoId) {
        clearPendingEdit()
    }
}
