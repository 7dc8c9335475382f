package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.AIMediaFile
import com.obrono.gcloudbackup.domain.model.ai.Person

/**
 * State of the person detail screen: the person, the loaded page of their photos with its paging
 * marker, the loading flags and the multi-select selection.
 */
data class PersonDetailUiState(
    val person: Person? = null,
    val files: List<AIMediaFile> = emptyList(),
    val isLoading: Boolean = false,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,
    val hasMore: Boolean = false,
    val nextMarker: String? = null,
    val totalFilesCount: Int = 0,
    val error: String? = null,
    val isMultiSelectMode: Boolean = false,
    val selectedItemIds: Set<Long> = emptySet(),
    val selectedFileId: Long? = null,
    val selectedThumbnailUrl: String? = null
)
