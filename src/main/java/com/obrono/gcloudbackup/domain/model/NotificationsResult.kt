/*
 * Bundles a list of notification items with an optional marker string.
 */
package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.presentation.notifications.model.NotificationItem

data class NotificationsResult(
    val notifications: List<NotificationItem>,
    val marker: String?
)
