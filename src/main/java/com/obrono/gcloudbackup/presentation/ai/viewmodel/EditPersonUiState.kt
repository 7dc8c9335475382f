package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.Relationship

/**
 * UI state for EditPersonViewModel
 */
data class EditPersonUiState(
    val person: Person? = null,
    val isLoading: Boolean = true,
    val isSaving: Boolean = false,
    val error: String? = null,

    // Form data
    val name: String = "",
    val selectedRelationship: Relationship = Relationship.UNKNOWN,
    val selectedThumbnailFileId: Long? = null,
    val selectedThumbnailUrl: String? = null,

    // Grouped person data
    val groupedFacesCount: Int = 0,
    val isGrouped: Boolean = false,

    // Track if form has changes
    val hasChanges: Boolean = false
)
