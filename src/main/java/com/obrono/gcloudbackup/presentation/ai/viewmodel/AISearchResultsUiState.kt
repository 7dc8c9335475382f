/*
 * Holds one immutable snapshot of the AI search results screen, covering the loaded files, paging
 * marker, loading and refresh flags, error, query text and multi-select state.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.SearchCriteria
import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Defaults describe the state before any results arrive: loading is true, the file list and
 * selection are empty, and there is no paging marker.
 */
data class AISearchResultsUiState(
    val isLoading: Boolean = true,
    val files: List<AIMediaFile> = emptyList(),
    val totalCount: Int = 0,
    val nextMarker: String? = null,
    val searchCriteria: SearchCriteria? = null,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val isStale: Boolean = false,
    val error: ErrorInfo? = null,
    val searchMessage: String = "",
    val searchQuery: String = "",
    val isMultiSelectMode: Boolean = false,
    val selectedFileIds: Set<Long> = emptySet(),
    val selectedCount: Int = 0
)
