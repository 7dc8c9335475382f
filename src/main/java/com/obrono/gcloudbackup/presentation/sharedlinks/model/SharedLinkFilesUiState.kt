/*
 * Represents a shared link's file list as exactly one of four cases: loading, loaded, empty or
 * failed.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.model

import com.obrono.gcloudbackup.data.remote.dto.GetSharedFilesResponse
import com.obrono.gcloudbackup.util.ErrorInfo

sealed class SharedLinkFilesUiState {
    data object Loading : SharedLinkFilesUiState()
    /**
     * Paging flags default to false, meaning no page is loading and none remain.
     */
    data class Success(
        val files: List<GetSharedFilesResponse.SharedFile>,
        val isLoadingMore: Boolean = false,
        val hasMorePages: Boolean = false
    ) : SharedLinkFilesUiState()
    data object Empty : SharedLinkFilesUiState()
    data class Error(val errorInfo: ErrorInfo?) : SharedLinkFilesUiState()
}
