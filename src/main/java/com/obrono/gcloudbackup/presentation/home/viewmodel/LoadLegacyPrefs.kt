/*
 * Starts six boolean preference reads concurrently and returns them in one map keyed by name: four
 * come from HomeViewModel helpers, and the two notification flags are read directly through
 * getPreferenceUseCase.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.flow.first

/**
 * coroutineScope returns only after every async child finishes; if any read throws, the remaining
 * reads are cancelled and the exception reaches the caller.
 */
internal suspend fun HomeViewModel.loadLegacyPrefs(): Map<String, Boolean> = coroutineScope {
    val exactAlarmDontShowDeferred = async { exactAlarmDontShow() }
    val batteryOptDontShowDeferred = async { batteryOptDontShow() }
    // first() takes a single value from the preference flow, so this read completes instead of
    // collecting later updates.
    val notificationDontShowDeferred = async { getPreferenceUseCase("home_notification_permission_dont_show_again", false).first() }

    val exactAlarmDontShowThisRunDeferred = async { exactAlarmDontShowThisRun() }
    val batteryOptDontShowThisRunDeferred = async { batteryOptDontShowThisRun() }
    val notificationDontShowThisRunDeferred = async { getPreferenceUseCase("home_notification_permission_dont_show_again_this_run", false).first() }

    // All six reads are already running before the first await, so the total wait follows the
    // slowest read rather than their sum.
    mapOf(
        "exactAlarmDontShow" to exactAlarmDontShowDeferred.await(),
        "batteryOptDontShow" to batteryOptDontShowDeferred.await(),
        "notificationDontShow" to notificationDontShowDeferred.await(),

        "exactAlarmDontShowThisRun" to exactAlarmDontShowThisRunDeferred.await(),
        "batteryOptDontShowThisRun" to batteryOptDontShowThisRunDeferred.await(),
        "notificationDontShowThisRun" to notificationDontShowThisRunDeferred.await()
    )
}
