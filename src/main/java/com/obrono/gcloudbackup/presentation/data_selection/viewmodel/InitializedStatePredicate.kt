/*
 * Returns true once a UI state is marked initialized.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

class InitializedStatePredicate {
    suspend operator fun invoke(state: DataSelectionUiState): Boolean = state.isInitialized
}
