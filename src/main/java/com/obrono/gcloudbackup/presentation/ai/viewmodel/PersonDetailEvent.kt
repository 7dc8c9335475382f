package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot

/**
 * One-off events emitted to the person detail screen, covering navigation, sheets and messages.
 */
sealed class PersonDetailEvent {

    /**
     * Keyed by a face id, not a person id.
     */
    data class NavigateToSuggestedFaces(val faceId: Long) : PersonDetailEvent()
    /**
     * Carries the current person fields so the edit screen starts from them.
     */
    data class NavigateToEditPerson(
        val personId: Long,
        val personName: String?,
        val relationshipValue: Int,
        /** Current cover thumbnail URL; may be null. */
        val thumbnailUrl: String?
    ) : PersonDetailEvent()
    data object NavigateBack : PersonDetailEvent()

    /** Opens the photo viewer with the given snapshot. */
    data class OpenPhotoViewer(val snapshot: PhotoViewerSnapshot) : PersonDetailEvent()

    /** Opens the add-to-album sheet. */
    data object ShowAddToAlbumSheet : PersonDetailEvent()

    /** Opens the more-options sheet. */
    data object ShowMoreOptionsSheet : PersonDetailEvent()

    data class ShowSuccess(val message: String) : PersonDetailEvent()
    data class ShowError(val message: String) : PersonDetailEvent()
}
