package com.obrono.gcloudbackup.presentation.photoviewer

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Delete
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeletedFile
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.photoviewer.state.PhotoViewerUiState
import com.obrono.gcloudbackup.util.ErrorHandler
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun PhotoViewerViewModel.executeDeleteRequest(photo: PhotoModel, option: DeleteOption) {
    // These Ref holders let the collect lambda record results that are read after collection ends.
    val deleteSucceeded = Ref.BooleanRef()
    var errorMessage: String? = null
    val wasCancelled = Ref.BooleanRef()
    try {
        val fileId = photo.id
        val deletionResult: Flow<DeletionResult> = when (option) {
            DeleteOption.LOCAL_ONLY -> {
                Timber.d("Deleting local file for photo ${photo.id}")
                this.deleteLocalFilesOnlyUseCase.invoke(listOf(fileId))
            }
            DeleteOption.SERVER_ONLY -> {
                Timber.d("Deleting server file for photo ${photo.id}")
                this.deleteFilesFromServerOnlyUseCase.invoke(listOf(fileId))
            }
            DeleteOption.BOTH -> {
                Timber.d("Deleting both local and server file for photo ${photo.id}")
                this.deleteFilesBothUseCase.invoke(listOf(fileId))
            }
        }
        deletionResult.collect { result ->
            when (result) {
                is DeletionResult.Success -> {
                    Timber.d("Successfully deleted photo")
                }
                is DeletionResult.Failure -> {
                    // Each Failure overwrites the previous one, so the last reported message is
                    // the one shown.
                    errorMessage = result.errorMessage
                    Timber.e("Failed to delete photo: ${result.errorMessage}")
                }
                is DeletionResult.Finished -> {
                    // Only the Finished event sets the outcome. Success alone does not, so a flow
                    // that ends without Finished is reported as a failure.
                    deleteSucceeded.element = result.success
                }
                is DeletionResult.Cancelled -> {
                    wasCancelled.element = true
                    Timber.d("Deletion was cancelled")
                }
                is DeletionResult.Initializing,
                is DeletionResult.Progress -> {
                }
            }
        }
        // A cancelled deletion shows no message and records no undo operation.
        if (!wasCancelled.element) {
            if (deleteSucceeded.element) {
                val fileName = "photo_${photo.id}"
                val deletedFile = DeletedFile(
                    fileId = photo.id,
                    fileName = fileName,
                    cloudFileId = "",
                    parentId = null,
                    isFolder = photo.isVideo,
                    deleteOption = option
                )
                val undoOperation = UndoDeleteOperation(listOf(deletedFile), option)
                val currentState = (this._uiState.value as PhotoViewerUiState)
                // Capture the position before removePhotoFromState changes the list, so undo can
                // put the photo back in the same place. If the photo is no longer listed, the
                // current index is used instead.
                val photoIndex = currentState.photos.indexOfFirst { it.id == photo.id }.takeIf { it >= 0 } ?: (this._uiState.value as PhotoViewerUiState).currentIndex
                // Local-only deletion keeps the photo in the viewer and only refreshes its
                // local-presence state, while the other options remove it from the list.
                if (option != DeleteOption.LOCAL_ONLY) {
                    removePhotoFromState(photo.id)
                } else {
                    checkCurrentPhotoLocalExistence()
                }
                _uiState.update { state ->
                    state.copy(
                        currentUndoDeleteOperation = undoOperation,
                        deletedPhoto = photo,
                        deletedPhotoIndex = photoIndex
                    )
                }
                val successMessage = when (option) {
                    DeleteOption.LOCAL_ONLY -> context.getString(R.string.notification_file_deleted_from_phone)
                    DeleteOption.SERVER_ONLY -> context.getString(R.string.notification_file_deleted_from_cloud)
                    DeleteOption.BOTH -> context.getString(R.string.notification_file_deleted)
                }
                showNotification(successMessage, true, Icons.Default.Delete)
            } else {
                val message = errorMessage ?: context.getString(R.string.delete_single_failed)
                showNotification(message, false)
            }
        }
    } catch (e: Exception) {
        Timber.e(e, "Failed to delete file")
        val appError = ErrorHandler.mapException(e)
        showNotification(appError.message, false)
    } finally {
        // This runs after success, failure, cancellation and exceptions alike, so the deleting
        // flag is always cleared.
        _uiState.update { it.copy(isDeleting = false) }
    }
}
