/*
 * Writes the count from a contacts scan result into the view model's shared UI state and leaves
 * every other field unchanged.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import com.obrono.gcloudbackup.domain.model.MediaScanResult
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.flow.update

class ContactsResultUpdater(
    private val viewModel: DataSelectionViewModel,
    private val contactsResult: MediaScanResult
) {
    suspend operator fun invoke(scope: CoroutineScope) {
        // update re-applies the copy to the latest state value.
        viewModel._uiState.update {
            it.copy(
                contactsCount = contactsResult.count
            )
        }
    }
}
