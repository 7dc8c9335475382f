/*
 * Stores both the item count and the total size of a documents scan result in the UI state.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal suspend fun DataSelectionViewModel.updateDocumentsResult(result: MediaScanResult) {
    // Both fields change in one atomic update, so no reader sees a new count with the old size.
    _uiState.update { currentState ->
        currentState.copy(
            documentsCount = result.count,
            documentsSize = result.totalSize,
        )
    }
}
