/*
 * Decides how the delete dialog opens for the photo shown full screen. It asks the view model
 * whether that single photo is cloud-only, sets the skip-to-confirmation option from the answer,
 * and then raises the dialog flag.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import kotlinx.coroutines.CoroutineScope
import timber.log.Timber

private class DeleteSkipResolver(
    private val viewModel: HomeTabViewModel,
    private val currentPhoto: PhotoModel,
    private val deleteSkipToConfirmation: MutableState<DeleteOption?>,
    private val showDeleteDialog: MutableState<Boolean>,
) {
    suspend operator fun invoke() {
        val skipOptionsSheet = viewModel.areAllFilesCloudOnly(listOf(currentPhoto.id))
        if (skipOptionsSheet) {
            Timber.d("FullscreenPhotoViewer: Current photo is cloud-only, skipping to confirmation")
            // SERVER_ONLY is preselected because a cloud-only photo has no local copy to offer
            // deleting.
            deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
        } else {
            Timber.d("FullscreenPhotoViewer: Photo has local copy, showing full options sheet")
            deleteSkipToConfirmation.value = null
        }
        // Raised in both branches, and only after the option has been set.
        showDeleteDialog.value = true
    }
}
