package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import androidx.compose.runtime.State
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreUiState
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreUiState

// Reads and writes of the restore screens' state holders, as their sheet contents call them.

internal fun currentUiState(uiState: State<DocumentsRestoreUiState>): DocumentsRestoreUiState = uiState.value

internal fun selectedDocument(selectedDocument: MutableState<RestoreItem?>): RestoreItem? = selectedDocument.value

internal fun musicRestoreScreenState(uiState: State<MusicRestoreUiState>): MusicRestoreUiState = uiState.value

internal fun musicRestoreScreenSelectedMusic(selectedMusic: MutableState<RestoreItem?>): RestoreItem? = selectedMusic.value

internal fun setShowDevicesBottomSheet(showDevicesBottomSheet: MutableState<Boolean>, show: Boolean) {
    showDevicesBottomSheet.value = show
}
