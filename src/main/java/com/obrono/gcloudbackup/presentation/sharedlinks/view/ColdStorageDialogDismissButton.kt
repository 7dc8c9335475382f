/*
 * Renders the Cancel button of the cold storage dialog, which closes the dialog by writing false
 * and null straight into the caller's shared state holders rather than calling back.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.material3.Text
import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

@Composable
internal fun ColdStorageDialogDismissButton(
    showColdStorageDialog: MutableState<Boolean>,
    coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>
) {
    TextButton(onClick = {
        showColdStorageDialog.value = false
        coldStorageAnalysis.value = null
    }) { Text("Cancel") }
}
