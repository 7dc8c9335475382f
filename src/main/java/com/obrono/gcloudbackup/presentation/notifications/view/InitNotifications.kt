/*
 * Suspends while handing notification-screen startup to the view model's initIfNeeded.
 */
package com.obrono.gcloudbackup.presentation.notifications.view

import com.obrono.gcloudbackup.presentation.notifications.viewmodel.NotificationViewModel

internal suspend fun initNotifications(viewModel: NotificationViewModel) {
    viewModel.initIfNeeded()
}
