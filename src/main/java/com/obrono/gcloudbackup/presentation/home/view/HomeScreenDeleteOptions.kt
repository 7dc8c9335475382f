/*
 * Picks which delete sheet the home screen opens for the current selection. If every selected file
 * is cloud-only, it presets SERVER_ONLY so the sheet can skip straight to confirmation. Otherwise
 * it clears the preset. The sheet flag is set last, so the preset is already in place when the
 * sheet opens.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.presentation.home.viewmodel.HomeTabViewModel
import timber.log.Timber

private suspend fun homeScreenDeleteOptions(
    homeTabViewModel: HomeTabViewModel,
    deleteSkipToConfirmation: MutableState<DeleteOption?>,
    showDeleteBottomSheet: MutableState<Boolean>
) {
                            // Smart delete options: check if all files are cloud-only
                            val filesToDelete = homeTabViewModel.getSelectedPhotos()
                            val fileIds = filesToDelete.map { it.id }
                            val allCloudOnly = homeTabViewModel.areAllFilesCloudOnly(fileIds)

                            if (allCloudOnly) {
                                Timber.d("HomeScreen (MoreOptions): All ${filesToDelete.size} files are cloud-only, skipping to confirmation")
                                // Presetting SERVER_ONLY tells the sheet to go straight to
                                // confirmation, since there is no local copy to choose about.
                                deleteSkipToConfirmation.value = DeleteOption.SERVER_ONLY
                            } else {
                                Timber.d("HomeScreen (MoreOptions): Files include local copies, showing full options sheet")
                                // Reset to null so that a preset left by an earlier cloud-only
                                // selection does not carry over and hide the full option list.
                                deleteSkipToConfirmation.value = null
                            }

    // Runs in both branches, after the preset is written, so the sheet opens in the mode just
    // chosen.
    showDeleteBottomSheet.value = true
}
