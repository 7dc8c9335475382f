/*
 * Copies a scan result's item count into the UI state's contacts count; the result's size is not
 * stored.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.flow.update

internal suspend fun DataSelectionViewModel.updateContactsResult(result: MediaScanResult) {
    // update retries this copy if the state changes concurrently.
    _uiState.update { currentState ->
        currentState.copy(
            contactsCount = result.count,
        )
    }
}
