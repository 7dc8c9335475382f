/*
 * Immutable snapshot for the suggested-faces screen, holding suggestions plus paging, loading,
 * error and in-progress face fields.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFace

/**
 * Defaults begin with isLoading true and no data, so a fresh instance stands for the screen before
 * its first load.
 */
data class SuggestedFacesUiState(
    val isLoading: Boolean = true,
    val primaryPerson: Person? = null,      // The person we're viewing
    val suggestions: List<SuggestedFace> = emptyList(),
    val nextMarker: String? = null,
    val hasMore: Boolean = false,
    val isLoadingMore: Boolean = false,
    val error: String? = null,
    val processingFaceId: Long? = null      // Face being processed
)
