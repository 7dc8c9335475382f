package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * UI state for the Select Thumbnail screen.
 * Represents the current state of photo loading and selection.
 */
data class SelectThumbnailUiState(
    val photos: List<ThumbnailPhoto> = emptyList(),
    val isLoading: Boolean = true,
    val error: String? = null,
    val selectedFileId: Long? = null,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false
)
