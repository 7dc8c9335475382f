package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.presentation.albums.viewmodel.AlbumDetailsViewModel

/**
 * Refreshes the map of local file existence by querying the ViewModel.
 *
 * Only runs when the delete bottom sheet is currently visible. Collects all selected
 * file IDs from the ViewModel and checks which of them exist locally. The result is
 * written to [localFileExistence].
 *
 * @param viewModel The [AlbumDetailsViewModel] used to check file existence.
 * @param showDeleteBottomSheet Mutable state for the delete bottom sheet visibility.
 * @param localFileExistence Mutable state holding a map of file ID to local existence flag.
 */
suspend fun refreshLocalFileExistence(
    viewModel: AlbumDetailsViewModel,
    showDeleteBottomSheet: MutableState<Boolean>,
    localFileExistence: MutableState<Map<Long, Boolean>>
) {
    // Does nothing while the sheet is hidden, and leaves the previous map as it is.
    if (showDeleteBottomSheet.value) {
        // Reads the selection from the ViewModel, not from any list the caller holds.
        val selectedFiles = viewModel.getSelectedFiles()
        val filesIds = selectedFiles.map { it.id }
        localFileExistence.value = viewModel.checkFilesExistLocally(filesIds)
    }
}
