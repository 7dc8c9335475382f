/*
 * Immutable snapshot of the unmerge screen: the primary face, a page of grouped faces with paging
 * fields, selected face ids, and flags for loading, unmerging and the confirm dialog.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

/**
 * selectedFaceIds is a Set, so adding the same id twice keeps a single entry.
 */
data class UnmergeFacesUiState(
    val isLoading: Boolean = true,
    val isRefreshing: Boolean = false,
    val isLoadingMore: Boolean = false,

    val primaryFace: Person? = null,
    val groupedFaces: List<Person> = emptyList(),
    val totalCount: Int = 0,
    val hasMore: Boolean = false,
    val nextMarker: String? = null,

    val selectedFaceIds: Set<Long> = emptySet(),

    val isUnmerging: Boolean = false,
    val showConfirmDialog: Boolean = false,

    val error: String? = null
)
