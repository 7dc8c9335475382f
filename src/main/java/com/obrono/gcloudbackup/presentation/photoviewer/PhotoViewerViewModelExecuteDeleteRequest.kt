/*
 * Deletes one photo in the way the chosen DeleteOption asks, by collecting the matching use-case
 * flow into a collector that writes into shared Ref holders. Once collection ends, those holders
 * decide what the user sees. If permission is pending, nothing is shown. On success the photo list
 * is updated, undo and restore data are stored and a success notice is shown. On failure the
 * recorded or default error is shown. Any exception other than cancellation is mapped by
 * ErrorHandler into a notice, and isDeleting is cleared on every path.
 */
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
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.update
import timber.log.Timber

internal suspend fun PhotoViewerViewModel.executeDeleteRequest(photo: PhotoModel, option: DeleteOption) {
    // These Ref holders let the collectors record results that are read after collection ends.
    val deleteSucceeded = Ref.BooleanRef()
    // Stays null unless a collector sets it, and null falls back to the generic failure string
    // when the error notice is built.
    val errorMessage = Ref.ObjectRef<String?>()
    val permissionRequired = Ref.BooleanRef()
    try {
        val fileId = photo.id
        when (option) {
            DeleteOption.LOCAL_ONLY -> {
                Timber.d("Deleting local file for photo ${photo.id}")
                this.deleteLocalFilesOnlyUseCase.invoke(listOf(fileId))
                    .collect(LocalDeleteCollector(deleteSucceeded, errorMessage, permissionRequired, this, photo, option))
            }
            DeleteOption.SERVER_ONLY -> {
                Timber.d("Deleting server file for photo ${photo.id}")
                // ServerDeleteCollector gets no permissionRequired holder, so for SERVER_ONLY that
                // flag stays false and the outcome rests only on the success and error holders.
                this.deleteFilesFromServerOnlyUseCase.invoke(listOf(fileId))
                    .collect(ServerDeleteCollector(deleteSucceeded, errorMessage))
            }
            DeleteOption.BOTH -> {
                Timber.d("Deleting both local and server file for photo ${photo.id}")
                this.deleteFilesBothUseCase.invoke(listOf(fileId))
                    .collect(BothDeleteCollector(deleteSucceeded, errorMessage, permissionRequired, this, photo, option))
            }
        }
        // A deletion waiting for the user's permission shows no message and records no undo
        // operation yet.
        if (!permissionRequired.element) {
            if (deleteSucceeded.element) {
                val fileName = "photo_${photo.id}"
                // The undo record carries a file name derived from the id and an empty original
                // path; only the id, video flag and option come from the photo itself.
                val deletedFile = DeletedFile(
                    id = photo.id,
                    fileName = fileName,
                    originalPath = "",
                    isVideo = photo.isVideo,
                    deleteOption = option
                )
                val undoOperation = UndoDeleteOperation(listOf(deletedFile), option)
                val currentState = (this._uiState.value as PhotoViewerUiState)
                // The index is read before removePhotoFromState changes the list. With photos [a,
                // b, c], deleting b gives 1, and an id that is not found (-1) falls back to
                // currentIndex.
                val photoIndex = currentState.photos.indexOfFirst { it.id == photo.id }.takeIf { it >= 0 } ?: (this._uiState.value as PhotoViewerUiState).currentIndex
                // Deletes that touch the server take the photo out of the list, while a local-only
                // delete keeps it and rechecks whether the current photo still exists on the
                // device.
                if (option != DeleteOption.LOCAL_ONLY) {
                    removePhotoFromState(photo.id)
                } else {
                    checkCurrentPhotoLocalExistence()
                }
                _uiState.update { state ->
                    state.copy(
                        undoOperation = undoOperation,
                        deletedPhotoForRestore = photo,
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
                val message = errorMessage.element ?: context.getString(R.string.delete_single_failed)
                showNotification(message, false)
            }
        }
    } catch (e: CancellationException) {
        // Rethrown so that cancellation stops the coroutine instead of being shown as a delete
        // error.
        throw e
    } catch (e: Exception) {
        Timber.e(e, "Failed to delete file")
        val appError = ErrorHandler.mapException(e)
        showNotification(appError.message, false)
    } finally {
        // Runs after success, failure, a permission wait, an error or cancellation alike.
        _uiState.update { it.copy(isDeleting = false) }
    }
}
