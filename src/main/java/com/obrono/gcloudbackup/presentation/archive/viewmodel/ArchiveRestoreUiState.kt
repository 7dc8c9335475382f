/*
 * Immutable state for a paged cold-job list, with loading, refresh and error flags.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.ColdJob

/**
 * Defaults mean nothing is loaded, more data is expected and the paging marker starts at 1.
 */
data class ArchiveRestoreUiState(
    val coldJobs: List<ColdJob> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val errorMessage: String? = null,
    val hasMoreData: Boolean = true,
    val nextMarker: Int = 1,
    val isRefreshing: Boolean = false
)
