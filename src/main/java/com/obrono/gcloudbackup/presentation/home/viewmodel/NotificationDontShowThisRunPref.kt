package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.flow.first

/**
 * Reads the "don't show again this run" flag of the notification permission dialog.
 */
internal class NotificationDontShowThisRunPref(private val viewModel: HomeViewModel) {
    /**
     * This key is separate from the permanent flag; PermissionDialogPrefsLauncher resets it to
     * false.
     */
    suspend operator fun invoke(): Boolean =
        viewModel.getPreferenceUseCase("home_notification_permission_dont_show_again_this_run", false).first()
}
