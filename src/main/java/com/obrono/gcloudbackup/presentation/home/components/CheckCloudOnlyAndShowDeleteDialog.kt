/*
 * Picks how the delete dialog opens for one photo. If the view model reports the photo as
 * cloud-only, the dialog is preset to server-only confirmation; otherwise it opens with the full
 * options sheet.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

suspend fun checkCloudOnlyAndShowDeleteDialog(
    viewModel: HomeTabViewModel,
    currentPhoto: PhotoModel,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteDialog: MutableState<Boolean>
) {
    val isCloudOnly = viewModel.areAllFilesCloudOnly(listOf(currentPhoto.id))
    if (isCloudOnly) {
        Timber.d("FullscreenPhotoViewer: Current photo is cloud-only, skipping to confirmation")
        // A non-null option is the signal to skip straight to confirmation.
        deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
    } else {
        Timber.d("FullscreenPhotoViewer: Photo has local copy, showing full options sheet")
        // Reset to null so a preset left over from an earlier photo does not carry over.
        deleteSkipToConfirmation.value = null
    }
    // Set after the option so the dialog opens in the mode just chosen.
    showDeleteDialog.value = true
}
