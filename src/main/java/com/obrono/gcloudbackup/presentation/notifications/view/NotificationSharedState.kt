package com.obrono.gcloudbackup.presentation.notifications.view

import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem

/**
 * Holds the currently selected notification so it can be shared between screens.
 */
object NotificationSharedState {
    /**
     * One process-wide slot: each new selection replaces the last, and it stays until cleared.
     */
    private var selectedNotification: NotificationItem? = null

    fun setSelectedNotification(notification: NotificationItem) {
        selectedNotification = notification
    }

    fun getSelectedNotification(): NotificationItem? = selectedNotification

    fun clearSelectedNotification() {
        selectedNotification = null
    }
}
