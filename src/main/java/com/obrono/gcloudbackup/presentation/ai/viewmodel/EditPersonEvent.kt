package com.obrono.gcloudbackup.presentation.ai.viewmodel

/**
 * One-shot events for EditPersonViewModel
 */
sealed class EditPersonEvent {
    /**
     * Navigate to the unmerge faces screen
     */
    data class NavigateToUnmergeFaces(val primaryFaceId: Long) : EditPersonEvent()

    /**
     * Has no payload, so one data object serves every emission; being a data object gives it
     * type-based equality and a plain name in toString.
     */
    data object NavigateBack : EditPersonEvent()

    /**
     * Save operation success with updated person
     */
    data class SaveSuccess(
        val newPersonId: Long,
        val newName: String?,
        val newThumbnailUrl: String?,
        val newRelationshipValue: Int
    ) : EditPersonEvent()

    /**
     * Show error message
     */
    data class ShowError(val message: String) : EditPersonEvent()

    /**
     * Show success message
     */
    data class ShowSuccess(val message: String) : EditPersonEvent()
}
