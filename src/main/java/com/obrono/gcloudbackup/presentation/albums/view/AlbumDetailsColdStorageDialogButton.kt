/*
 * Renders the cancel button of the cold-storage multi-select dialog. Tapping it hides the dialog
 * and clears the pending action and selection analysis, all held in state owned by the caller.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import androidx.compose.ui.res.stringResource
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

@Composable
internal fun AlbumDetailsColdStorageDialogButton(
    showColdStorageMultiSelectDialog: MutableState<Boolean>,
    pendingColdStorageAction: MutableState<String?>,
    coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>
) {
    // All three states are reset in one click, so no pending action or analysis remains after the
    // dialog is hidden.
    TextButton(
        onClick = {
            showColdStorageMultiSelectDialog.value = false
            pendingColdStorageAction.value = null
            coldStorageAnalysis.value = null
        }
    ) {
        Text(text = stringResource(R.string.dialog_cancel))
    }
}
