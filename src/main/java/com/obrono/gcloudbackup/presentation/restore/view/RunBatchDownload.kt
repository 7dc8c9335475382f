/*
 * Downloads the music items the user has selected, as a suspend step run from the restore screen.
 * It filters the current UI state by the selected ids, passes that list to the view model's
 * batchDownloadMusic, and turns each BatchDownloadResult case into either a toast or an operation
 * error message. Both the normal path and the exception path wait half a second, then hide the
 * actions bottom sheet and leave multi-selection mode, so the sheet closes whatever the outcome.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.content.Context
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.BatchDownloadResult
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun runBatchDownload(
    viewModel: MusicRestoreViewModel,
    context: Context,
    uiState: State<MusicRestoreUiState>,
    showMusicActionsBottomSheet: MutableState<Boolean>
) {
    try {
        // Keeps the items in their list order. Selected ids that match no item are silently
        // dropped.
        val selectedItems = uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch download for ${selectedItems.size} music files")
        
        when (val result = viewModel.batchDownloadMusic(selectedItems)) {
            is BatchDownloadResult.Success -> {
                // Only success shows a toast. The other three outcomes are reported through
                // setOperationError, each with its own string resource.
                Toast.makeText(context, context.getString(R.string.restore_success_music_downloads, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount)), Toast.LENGTH_SHORT).show()
            }

            is BatchDownloadResult.AlreadyExists -> {
                viewModel.setOperationError(context.getString(R.string.restore_exists_music_downloads))
            }

            is BatchDownloadResult.PartiallyCompleted -> {
                viewModel.setOperationError(
                    context.getString(R.string.restore_download_partial, LocaleFormatterUtil.formatSimpleNumber(result.downloadCount))
                )
            }

            is BatchDownloadResult.Failed -> {
                viewModel.setOperationError(context.getString(R.string.restore_failed_documents, result.reason))
            }
        }
        
        // Short pause before closing the sheet
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        // Cancellation is rethrown so the coroutine really stops. Without this, a cancelled caller
        // would still get an error message and a closed sheet.
        if (e is CancellationException) throw e
        Timber.e(e, "Error during batch download")
        viewModel.setOperationError(context.getString(R.string.restore_error_documents, e.message ?: ""))
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
