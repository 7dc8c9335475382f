/*
 * Immutable state for a paged, searchable people list, with multi-select and progress flags for
 * the combine, hide and delete actions and their dialogs.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

/**
 * Every field has a default, so PeopleUiState() is idle and empty with nothing selected, hasMore
 * false and nextMarker null; selectedPersonIds is a Set, so selecting the same id twice keeps one
 * entry.
 */
data class PeopleUiState(
    val persons: List<Person> = emptyList(),
    val isLoading: Boolean = false,
    val isLoadingMore: Boolean = false,
    val isRefreshing: Boolean = false,
    val error: String? = null,
    val hasMore: Boolean = false,
    val nextMarker: String? = null,
    val totalCount: Int = 0,
    val searchQuery: String = "",
    val showHiddenFaces: Boolean = false,
    val isSelectionMode: Boolean = false,
    val selectedPersonIds: Set<Long> = emptySet(),
    val isCombining: Boolean = false,
    val isHiding: Boolean = false,
    val isDeleting: Boolean = false,
    val showStandardDeleteDialog: Boolean = false,
    val isPreparingGroupedDelete: Boolean = false,
    val groupedDeleteDialog: GroupedDeleteDialogData? = null,
    val hideActionState: HideActionState = HideActionState.HIDE
)
