/*
 * Receives near-end flags and calls loadNotifications on the view model for each true value.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel
import kotlinx.coroutines.flow.FlowCollector

internal class NotificationsNearEndCollector(
    private val viewModel: NotificationViewModel
) : FlowCollector<Boolean> {
    override suspend fun emit(shouldLoad: Boolean) {
        // False values do nothing.
        if (shouldLoad) {
            viewModel.loadNotifications()
        }
    }
}
