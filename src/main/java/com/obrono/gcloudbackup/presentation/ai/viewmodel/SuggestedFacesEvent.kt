/*
 * Carries error or success text, the person produced by merging faces, and a request to leave the
 * screen.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

/**
 * One-time events emitted to the UI
 */
sealed class SuggestedFacesEvent {
    data class ShowError(val message: String) : SuggestedFacesEvent()
    data class ShowSuccess(val message: String) : SuggestedFacesEvent()
    data class FacesMerged(val mergedPerson: Person) : SuggestedFacesEvent()
    data object NavigateBack : SuggestedFacesEvent()
}
