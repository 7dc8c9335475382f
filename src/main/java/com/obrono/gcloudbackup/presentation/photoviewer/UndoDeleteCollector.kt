/*
 * Handles the result of undoing the delete of one photo in the viewer. Success puts the photo back
 * at its old index and shows a success notification, while Failure and RequiresPermission show an
 * error notification. Every branch clears the undo state, so no outcome leaves a pending undo
 * behind.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * deletedPhoto and deletedIndex are handed to restorePhotoToState, so they should be the photo and
 * position captured when the delete happened.
 */
class UndoDeleteCollector(
    private val viewModel: PhotoViewerViewModel,
    private val deletedPhoto: PhotoModel,
    private val deletedIndex: Int
) : FlowCollector<DeleteResult> {
    
    override suspend fun emit(value: DeleteResult) {
        when (value) {
            is DeleteResult.Success -> {
                Timber.d("Undo operation successful")
                
                // Restore the photo to the list
                viewModel.restorePhotoToState(deletedPhoto, deletedIndex)
                
                // Clear undo state
                viewModel.clearUndoState()
                
                // Show success notification
                viewModel.showNotification(viewModel.context.getString(R.string.restore_single_success), isSuccess = true)
            }
            
            is DeleteResult.Failure -> {
                // The failure message from the result is shown if present; otherwise the generic
                // restore failure string is used.
                Timber.e("Undo operation failed: ${value.message}")
                
                // Clear undo state
                viewModel.clearUndoState()
                
                // Show error notification
                viewModel.showNotification(
                    value.message ?: viewModel.context.getString(R.string.restore_single_failed), 
                    isSuccess = false
                )
            }
            
            is DeleteResult.RequiresPermission -> {
                // No permission request is started here; the user only sees a notification, and
                // the photo stays removed.
                Timber.d("Undo requires permission")
                
                // Clear undo state
                viewModel.clearUndoState()
                
                // Show error notification
                viewModel.showNotification(viewModel.context.getString(R.string.restore_permission_required), isSuccess = false)
            }
        }
    }
}
