/*
 * Stores both the item count and the total size of a music scan result in the UI state.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal suspend fun DataSelectionViewModel.updateMusicResult(result: MediaScanResult) {
    // Both fields change together, and every other state field is left unchanged.
    _uiState.update { currentState ->
        currentState.copy(
            musicCount = result.count,
            musicSize = result.totalSize,
        )
    }
}
