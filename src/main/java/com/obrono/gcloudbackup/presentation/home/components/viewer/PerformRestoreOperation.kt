package com.obrono.gcloudbackup.presentation.home.components.viewer

import android.content.Context
import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Close
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileDownloadState
import com.obrono.gcloudbackup.presentation.home.components.viewer.models.FileOperationState
import com.obrono.gcloudbackup.presentation.home.components.viewer.utils.PhotoViewerHelpers
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

/**
 * Handles the restore operation for a file and updates the local operation state
 * according to the result.
 *
 * @param viewModel The home tab view model to perform the restore
 * @param photo The photo to restore
 * @param localFileOperations The state map for local file operations
 * @param onFileExistenceUpdate Callback to update file existence checks
 * @param context Android context for accessing strings
 * @param onShowNotification Callback to show restore notifications
 * @param setShowColdStorageRestoreDialog State controlling the cold storage restore dialog
 */
internal suspend fun performRestoreOperation(
    viewModel: HomeTabViewModel,
    photo: PhotoModel,
    localFileOperations: MutableMap<Long, FileOperationState>,
    onFileExistenceUpdate: (Long) -> Unit,
    context: Context,
    onShowNotification: (String, Boolean, ImageVector) -> Unit,
    setShowColdStorageRestoreDialog: MutableState<Boolean>
) {
    // The result uses the same BatchDownloadResult types as downloads and is handled the same way,
    // except that entries carry isRestore = true.
    val result = viewModel.restoreMedia(photo.id, photo.isVideo)

    Timber.d("📺 Restore result type: ${result::class.simpleName}")

    // Handle result
    when (result) {
        is BatchDownloadResult.Success -> {
            Timber.d("📺 Restore Success - hasColdStorageFiles: ${result.hasColdStorageFiles}")
            // Cold-storage files get the dialog, and their entry is removed instead of being
            // marked complete.
            if (result.hasColdStorageFiles) {
                setShowColdStorageRestoreDialog.value = true
                localFileOperations.remove(photo.id)
            } else {
                onFileExistenceUpdate(photo.id)
            }
        }
        is BatchDownloadResult.PartiallyCompleted -> {
            // Single file restore - handle same as success
            onFileExistenceUpdate(photo.id)
        }
        is BatchDownloadResult.AlreadyExists -> {
            // Restore and download entries share the photo id as key, so this replaces any
            // download entry for the same photo.
            localFileOperations[photo.id] = FileOperationState(FileDownloadState.COMPLETED_SUCCESS, isRestore = true)
            onFileExistenceUpdate(photo.id)
        }
        is BatchDownloadResult.Failed -> {
            // The message depends on result.reason, so each failure reason can give its own text.
            // The notification repeats the same text.
            localFileOperations[photo.id] = FileOperationState(
                FileDownloadState.COMPLETED_ERROR,
                isRestore = true,
                errorMessage = PhotoViewerHelpers.getLocalizedRestoreFailureMessage(context, result.reason)
            )
            onShowNotification(
                PhotoViewerHelpers.getLocalizedRestoreFailureMessage(context, result.reason),
                false,
                Icons.Default.Close
            )
        }
    }
}
