/*
 * Shows a slide-in notification by writing the message, success flag and icon into Compose state
 * owned by the caller, from a coroutine launched on the given scope. showSlideInNotification makes
 * the same call but takes the state holders first.
 */
package com.obrono.gcloudbackup.presentation.albums.view

import androidx.compose.runtime.MutableState

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch

internal fun runSlideInNotification(
    scope: CoroutineScope,
    message: String,
    isSuccess: Boolean,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>,
) {
    scope.launch {
        // Hide a notification that is still visible before showing the new one
        if (showNotification.value) {
            showNotification.value = false
            // The 250 ms pause applies only when a notification is already visible. It gives the
            // hide transition time to run.
            delay(250L)
        }
        // The content is filled in before showNotification turns true, so stale text is never
        // revealed.
        notificationMessage.value = message
        notificationIsSuccess.value = isSuccess
        notificationIcon.value = icon
        // The counter rises on every call, so two notifications in a row can be told apart even
        // when they are identical.
        notificationKey.value += 1
        showNotification.value = true
    }
}

/**
 * The same slide-in notification with the state holders first, in the order the screens' handlers
 * pass them.
 */
fun showSlideInNotification(
    scope: CoroutineScope,
    showNotification: MutableState<Boolean>,
    notificationMessage: MutableState<String>,
    notificationIsSuccess: MutableState<Boolean>,
    notificationIcon: MutableState<androidx.compose.ui.graphics.vector.ImageVector>,
    notificationKey: MutableState<Int>,
    message: String,
    isSuccess: Boolean,
    icon: androidx.compose.ui.graphics.vector.ImageVector,
) = runSlideInNotification(
    scope, message, isSuccess, icon,
    showNotification, notificationMessage, notificationIsSuccess, notificationIcon, notificationKey
)
