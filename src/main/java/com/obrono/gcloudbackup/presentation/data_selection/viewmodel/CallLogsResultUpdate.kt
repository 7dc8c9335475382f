/*
 * Copies a scan result's item count into the UI state's call-log count; the result's size is
 * ignored.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal suspend fun DataSelectionViewModel.updateCallLogsResult(result: MediaScanResult) {
    // update retries this copy if the state changes concurrently.
    _uiState.update { currentState ->
        currentState.copy(
            callLogsCount = result.count,
        )
    }
}
