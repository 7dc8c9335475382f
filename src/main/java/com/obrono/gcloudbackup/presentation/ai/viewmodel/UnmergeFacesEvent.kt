/*
 * One-off outcomes of the unmerge screen: navigate back, or show an error or success message.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

sealed class UnmergeFacesEvent {
    data object NavigateBack : UnmergeFacesEvent()
    data class ShowError(val message: String) : UnmergeFacesEvent()
    data class ShowSuccess(val message: String) : UnmergeFacesEvent()
}
