/*
 * Defines the one-off navigation and message events for people screens as a sealed hierarchy, so
 * an exhaustive when must handle every subtype.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel

import com.obrono.gcloudbackup.domain.model.ai.Person

sealed class PeopleEvent {
    data class NavigateToPersonDetail(val person: Person) : PeopleEvent()
    data class NavigateToEditPerson(val person: Person) : PeopleEvent()
    /**
     * Unlike the other navigation events, this one carries only a face id, not a Person.
     */
    data class NavigateToUnmergeFaces(val primaryFaceId: Long) : PeopleEvent()
    data object NavigateBack : PeopleEvent()
    data class ShowError(val message: String) : PeopleEvent()
    data class ShowSuccess(val message: String) : PeopleEvent()
}
