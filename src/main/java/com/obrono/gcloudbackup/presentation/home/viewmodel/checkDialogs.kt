/*
 * Decides concurrently which of four home-screen dialogs are needed and stores each answer in a
 * view-model flag. Each check runs as its own async child of one coroutineScope, so the function
 * returns only after all four finish. The notification check reads its two suppression preferences
 * in parallel inside a nested scope.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.Manifest
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.content.ContextCompat
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope

suspend fun HomeViewModel.checkDialogs() {
    coroutineScope {
        val batteryDeferred = async { BatteryOptDialogCheck(this@checkDialogs)() }
        val exactAlarmDeferred = async { ExactAlarmDialogCheck(this@checkDialogs)() }
        val notificationDeferred = async {
            // Below Android 13, POST_NOTIFICATIONS is not a runtime permission, so this dialog is
            // never needed there.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return@async false

            val postNotificationsGranted =
                ContextCompat.checkSelfPermission(
                    context,
                    Manifest.permission.POST_NOTIFICATIONS,
                ) == PackageManager.PERMISSION_GRANTED
            val (dontShow, dontShowThisRun) =
                coroutineScope {
                    val dontShowDeferred = async { NotificationDontShowPref(this@checkDialogs)() }
                    val dontShowThisRunDeferred = async { NotificationDontShowThisRunPref(this@checkDialogs)() }
                    dontShowDeferred.await() to dontShowThisRunDeferred.await()
                }
            // Example: permission denied, dontShow false, dontShowThisRun true gives false, so no
            // dialog is shown.
            !postNotificationsGranted && !dontShow && !dontShowThisRun
        }
        val hibernationDeferred = async { HibernationDialogCheck(this@checkDialogs)() }
        // All four checks were started before any await, so they run in parallel rather than one
        // after another.
        needsNotificationDialog = notificationDeferred.await()
        needsBatteryOptDialog = batteryDeferred.await()
        needsExactAlarmDialog = exactAlarmDeferred.await()
        needsHibernationDialog = hibernationDeferred.await()
    }
}
