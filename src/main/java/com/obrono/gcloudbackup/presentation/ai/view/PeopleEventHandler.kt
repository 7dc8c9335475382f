/*
 * Routes each PeopleEvent either to a slide-in notification or to one of the navigation callbacks
 * passed in by the caller. Error and success events hand the same scope and five notification
 * state holders to showSlideInNotification. They differ only in the isSuccess flag and the icon.
 * Navigation events forward the event's person or primary face id unchanged. The handler keeps no
 * state of its own: the notification holders belong to the caller and are shared with whatever
 * reads them.
 */
package com.obrono.gcloudbackup.presentation.ai.view

import androidx.compose.material.icons.Icons
import androidx.compose.material.icons.filled.Check
import androidx.compose.material.icons.filled.Warning
import androidx.compose.runtime.MutableIntState
import androidx.compose.runtime.MutableState
import androidx.compose.ui.graphics.vector.ImageVector

import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.presentation.ai.viewmodel.PeopleEvent
import com.obrono.gcloudbackup.presentation.albums.view.showSlideInNotification

import kotlinx.coroutines.CoroutineScope

/**
 * Convenience function-like class for handling PeopleEvent.
 */
internal class PeopleEventHandler(
    private val onNavigateBack: () -> Unit,
    private val onNavigateToPersonDetail: (Person) -> Unit,
    private val onNavigateToEditPerson: (Person) -> Unit,
    private val onNavigateToUnmergeFaces: (Long) -> Unit,
    private val scope: CoroutineScope,
    private val showNotification: MutableState<Boolean>,
    private val notificationMessage: MutableState<String>,
    private val notificationIsSuccess: MutableState<Boolean>,
    private val notificationIcon: MutableState<ImageVector>,
    private val notificationKey: MutableIntState
) {
    /**
     * Makes an instance callable like a function, as handler(event), so it can be passed wherever
     * a (PeopleEvent) -> Unit is expected.
     */
    operator fun invoke(event: PeopleEvent) {
        when (event) {
        is PeopleEvent.ShowError -> {
            // Error events keep the event's message as it is, but are styled as failures with
            // isSuccess = false and the Warning icon.
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = event.message,
                isSuccess = false,
                icon = Icons.Default.Warning
            )
        }
        is PeopleEvent.ShowSuccess -> {
            // This mirrors the error branch, and only isSuccess = true and the Check icon differ,
            // so a change to the notification arguments has to be made in both branches.
            showSlideInNotification(
                scope = scope,
                showNotification = showNotification,
                notificationMessage = notificationMessage,
                notificationIsSuccess = notificationIsSuccess,
                notificationIcon = notificationIcon,
                notificationKey = notificationKey,
                message = event.message,
                isSuccess = true,
                icon = Icons.Default.Check
            )
        }
            is PeopleEvent.NavigateBack -> onNavigateBack()
            is PeopleEvent.NavigateToPersonDetail ->
                onNavigateToPersonDetail(event.person)

            is PeopleEvent.NavigateToEditPerson ->
                onNavigateToEditPerson(event.person)

            is PeopleEvent.NavigateToUnmergeFaces ->
                onNavigateToUnmergeFaces(event.primaryFaceId)
        }
    }
}
