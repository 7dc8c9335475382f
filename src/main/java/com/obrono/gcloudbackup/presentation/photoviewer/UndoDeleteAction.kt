/*
 * Restores the most recent photo deletion by asking the view model's delete use case to undo its
 * last delete and collecting the returned stream with an UndoDeleteCollector. If any exception is
 * thrown, it is logged, the undo state is cleared and a failure notification is shown.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.util.ErrorHandler
import timber.log.Timber

/**
 * Undoes the most recent photo deletion.
 */
internal class UndoDeleteAction(
    private val undoOperation: UndoDeleteOperation,
    private val viewModel: PhotoViewerViewModel,
    private val deletedPhoto: PhotoModel,
    private val deletedIndex: Int,
) {

    /**
     * Undo delete and restore the photo
     */
    suspend operator fun invoke() {
        try {
            Timber.d("Undo delete for ${undoOperation.deletedFiles.size} files, option: ${undoOperation.deleteOption}")

            // The undo targets the use case's last delete, not undoOperation, which this class
            // reads only for the log line above.
            val result = viewModel.deleteLocalFilesOnlyUseCase.undoLastDelete()

            // Each emitted result goes to the collector along with the deleted photo and its
            // former index.
            result.collect(UndoDeleteCollector(viewModel, deletedPhoto, deletedIndex))
        } catch (exception: Exception) {
            Timber.e(exception, "Failed to undo delete")
            // The mapped message is what the user sees in the failure notification below.
            val errorInfo = ErrorHandler.mapException(exception)

            // Clear undo state
            viewModel.clearUndoState()

            viewModel.showNotification(
                message = errorInfo.message,
                isSuccess = false
            )
        }
    }
}
