package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.material3.TextButton
import androidx.compose.runtime.Composable
import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.util.ColdStorageSelectionAnalysis

@Composable
internal fun AlbumDetailsColdStorageDialogButton(
    showColdStorageMultiSelectDialog: MutableState<Boolean>,
    pendingColdStorageAction: MutableState<String?>,
    coldStorageAnalysis: MutableState<ColdStorageSelectionAnalysis?>
) {
    // On click, this passes false for the dialog flag and null for both the pending action and the
    // analysis.
    TextButton(
        onClick = {
            albumDetailsScreenLambda53(showColdStorageMultiSelectDialog, false)
            albumDetailsScreenLambda59(pendingColdStorageAction, null)
            albumDetailsScreenLambda56(coldStorageAnalysis, null)
        },
        content = ComposableSingletonsAlbumDetailsScreenKt.lambda5
    )
}
