/*
 * Represents the shared-links list as one of four cases; Success keeps showing items while
 * isSyncing, which defaults to false, is set.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.model

import com.obrono.gcloudbackup.domain.model.SharedItem

sealed class SharedLinksUiState {
    data object Loading : SharedLinksUiState()
    data class Success(val items: List<SharedItem>, val isSyncing: Boolean = false) : SharedLinksUiState()
    data object Empty : SharedLinksUiState()
    data class Error(val message: String) : SharedLinksUiState()
}
