package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch

/**
 * Clears the "don't show again this run" flags of the exact-alarm,
 * battery-optimization and notification permission dialogs, each in its own
 * coroutine; returns the job of the last one.
 */
internal class PermissionDialogPrefsLauncher(private val viewModel: HomeViewModel) {
    operator fun invoke(scope: CoroutineScope): Job {
        scope.launch {
            viewModel.setPreferenceUseCase("home_exact_alarm_dont_show_again_this_run", false)
        }
        scope.launch {
            viewModel.setPreferenceUseCase("home_battery_opt_dont_show_again_this_run", false)
        }
        // The returned job covers only the notification flag. Joining it does not wait for the
        // other two writes, which run concurrently in no fixed order.
        return scope.launch {
            viewModel.setPreferenceUseCase(
                "home_notification_permission_dont_show_again_this_run",
                false
            )
        }
    }
}
