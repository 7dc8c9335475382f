/*
 * Prepares the delete bottom sheet for the current selection by presetting SERVER_ONLY when every
 * selected file is cloud-only (so the sheet can skip to confirmation) or clearing the preset
 * otherwise, then always opens the sheet.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

internal suspend fun resolveDeleteOptions(
    homeTabViewModel: HomeTabViewModel,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
    val selectedPhotos = homeTabViewModel.getSelectedPhotos()
    val allCloudOnly = homeTabViewModel.areAllFilesCloudOnly(
        selectedPhotos.map { it.id }
    )
    if (allCloudOnly) {
        Timber.d("HomeScreen: All ${selectedPhotos.size} files are cloud-only, skipping to confirmation")
        deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
    } else {
        Timber.d("HomeScreen: Files include local copies, showing full options sheet")
        // Reset to null explicitly, because the state outlives one call and could still hold
        // SERVER_ONLY from an earlier selection.
        deleteSkipToConfirmation.value = null
    }
    showDeleteBottomSheet.value = true
}
