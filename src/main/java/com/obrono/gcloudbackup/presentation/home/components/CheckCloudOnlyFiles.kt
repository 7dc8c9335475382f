/*
 * Decides how the delete bottom sheet opens for the current selection. The view model is asked, by
 * file id, whether every selected file exists only in the cloud. If so, the confirmation preset is
 * set to server-only so the sheet can go straight to confirmation. Otherwise the preset is cleared
 * so the full option list shows. Both branches end by opening the sheet, so the caller only needs
 * to launch this in a coroutine.
 */
package com.obrono.gcloudbackup.presentation.home.components

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

/**
 * Handle delete action - check if all files are cloud-only
 */
internal suspend fun checkCloudOnlyFiles(
    viewModel: HomeTabViewModel,
    selectedPhotos: List<PhotoModel>,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
    Timber.d("MultiSelectActionBar: Starting cloud-only check coroutine")
    // Suspends until the view model answers. With an empty selection an empty id list is passed,
    // and the result then depends on areAllFilesCloudOnly.
    val allCloudOnly = viewModel.areAllFilesCloudOnly(selectedPhotos.map { it.id })
    Timber.d("MultiSelectActionBar: Cloud-only check complete: allCloudOnly=$allCloudOnly")

    if (allCloudOnly) {
        // All files are cloud-only, go directly to confirmation
        Timber.d("MultiSelectActionBar: All ${selectedPhotos.size} files are cloud-only, skipping to confirmation")
        // The preset is written before the visibility flag, so it is already in place when the
        // sheet is shown.
        deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
        Timber.d("MultiSelectActionBar: Set deleteSkipToConfirmation=${deleteSkipToConfirmation.value}")
        showDeleteBottomSheet.value = true
        Timber.d("MultiSelectActionBar: Set showDeleteBottomSheet=true")
    } else {
        // Some files have local copies, show full bottom sheet
        Timber.d("MultiSelectActionBar: Files include local copies, showing full options sheet")
        // Clearing matters because this state may still hold SERVER_ONLY from an earlier delete,
        // and leaving it would make the sheet skip the option list.
        deleteSkipToConfirmation.value = null
        showDeleteBottomSheet.value = true
    }
}
