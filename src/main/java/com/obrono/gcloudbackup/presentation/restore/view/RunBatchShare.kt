/*
 * Shares the selected music items by asking the view model extension batchShareMusic for an Intent
 * and opening the system chooser with it. A null intent is reported as an operation error. A
 * non-null one launches the chooser and shows a toast with the selected count. As in the other
 * batch actions, the sheet closes and multi-selection ends after a half-second pause on every
 * path, including exceptions.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.widget.Toast
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.batchShareMusic
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.delay
import timber.log.Timber

suspend fun runBatchShare(
    viewModel: MusicRestoreViewModel,
    context: Context,
    uiState: State<MusicRestoreUiState>,
    showMusicActionsBottomSheet: MutableState<Boolean>
) {
    try {
        val selectedItems = uiState.value.items.filter { it.id in uiState.value.selectedItemIds }
        Timber.d("Starting batch share for ${selectedItems.size} music files")
        
        val shareIntent = viewModel.batchShareMusic(selectedItems)
        
        if (shareIntent != null) {
            // The cast throws ClassCastException when context is not an Activity, and the catch
            // below then reports it as an unexpected error.
            val activity = context as Activity
            activity.startActivity(
                Intent.createChooser(shareIntent, context.getString(R.string.share_via))
            )
            
            Toast.makeText(
                context,
                context.getString(R.string.restore_shared_music, LocaleFormatterUtil.formatSimpleNumber(selectedItems.size)),
                Toast.LENGTH_SHORT
            ).show()
        } else {
            viewModel.setOperationError(context.getString(R.string.restore_share_failed))
        }
        
        // Short pause before closing the sheet
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    } catch (e: Exception) {
        if (e is CancellationException) throw e
        Timber.e(e, "Error during batch share")
        viewModel.setOperationError("Unexpected error during batch share: ${e.message}")
        delay(500)
        showMusicActionsBottomSheet.value = false
        viewModel.disableMultiSelectionMode()
    }
}
