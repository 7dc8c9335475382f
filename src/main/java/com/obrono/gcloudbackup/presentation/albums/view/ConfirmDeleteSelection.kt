package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import timber.log.Timber

/**
 * Handles the delete confirmation flow by checking if all selected files are cloud-only.
 *
 * If all files exist only on the server, sets [deleteSkipToConfirmation] to SERVER_ONLY
 * so the bottom sheet skips the selection step and goes directly to confirmation. Otherwise,
 * sets it to null so the user sees the full delete options.
 *
 * @param viewModel The [AlbumDetailsViewModel] used to check file existence.
 * @param selectedPhotos The currently selected photo models.
 * @param deleteSkipToConfirmation Mutable state holding the delete option to skip to, or null.
 * @param showDeleteBottomSheet Mutable state for the delete bottom sheet visibility.
 */
suspend fun confirmDeleteSelection(
    viewModel: AlbumDetailsViewModel,
    selectedPhotos: List<PhotoModel>,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
    // The sheet's start step is chosen before it becomes visible, so it opens on the right step.
    val ids = selectedPhotos.map { it.id }
    val allCloudOnly = viewModel.areAllFilesCloudOnly(ids)
    if (allCloudOnly) {
        Timber.d("AlbumDetailsScreen: All ${selectedPhotos.size} files are cloud-only, skipping to confirmation")
        deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
    } else {
        Timber.d("AlbumDetailsScreen: Files include local copies, showing full options sheet")
        // Reset explicitly, because the state outlives this call and may still hold SERVER_ONLY
        // from an earlier all-cloud selection.
        deleteSkipToConfirmation.value = null
    }
    // Shown in both branches. Only the starting step differs.
    showDeleteBottomSheet.value = true
}
