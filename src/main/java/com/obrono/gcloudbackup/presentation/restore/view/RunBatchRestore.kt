/*
 * Restores the selected music items through the view model's batchRestoreMusic and reports the
 * outcome, reusing BatchDownloadResult as the result type. Success shows nothing, while partial,
 * already-existing and failed results each become an operation error built from inline English
 * text rather than string resources. Whether it succeeds or throws, it pauses half a second,
 * closes the actions bottom sheet and turns off multi-selection.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun runBatchRestore(
    viewModel: MusicRestoreViewModel,
    uiState: State<MusicRestoreUiState>,
    showMusicActionsBottomSheet: MutableState<Boolean>
) {
    try {
        val selectedItems = uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch restore for ${selectedItems.size} music files")
        
        when (val result = viewModel.batchRestoreMusic(selectedItems)) {
            is BatchDownloadResult.Success -> {
                // No message on success
            }
            is BatchDownloadResult.PartiallyCompleted -> {
                // With downloadCount 3 and existingCount 2, this reads "Restored 3 music files. 2
                // already existed."
                viewModel.setOperationError(
                    "Restored ${result.downloadCount} music files. " +
                    "${result.existingCount} already existed."
                )
            }
            is BatchDownloadResult.AlreadyExists -> {
                viewModel.setOperationError(
                    "All ${result.existingCount} music files already exist at original locations"
                )
            }
            is BatchDownloadResult.Failed -> {
                viewModel.setOperationError(
                    "Failed to restore music files: ${result.reason}"
                )
            }
        }
        
        // Short pause before closing the sheet
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        // CancellationException is passed on untouched. Catching it here would swallow coroutine
        // cancellation and still run the cleanup below.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during batch restore")
        viewModel.setOperationError("Unexpected error during batch restore: ${e.message}")
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
