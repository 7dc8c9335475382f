package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

/**
 * Reads the permanent "don't show again" flag of the notification permission dialog.
 */
internal class NotificationDontShowPref(private val viewModel: HomeViewModel) {
    /**
     * first() reads one current value and stops collecting; false is passed as the default.
     */
    suspend operator fun invoke(): Boolean = viewModel.getPreferenceUseCase("home_notification_permission_dont_show_again", false).first()
}
