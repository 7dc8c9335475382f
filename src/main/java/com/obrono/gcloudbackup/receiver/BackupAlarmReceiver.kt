/*
 * Handles the backup alarm broadcast plus the boot and package-replaced broadcasts, and decides
 * whether to enqueue a backup worker and when to arm the next alarm. Boot and update broadcasts
 * reset the service state kept by BackupServiceManager and re-arm alarms through
 * AlarmManagerHelper. A backup alarm goes to handleBackupAlarm, which reads preferences on an IO
 * coroutine and picks a mode in the order testing, smart, scheduled. It then checks WiFi and
 * charging with isWiFiConnected and isDeviceCharging and hands off to startBackupService.
 * BackupServiceManager.isServiceActive is checked again at several steps so a running backup is
 * not started twice, and the next alarm is armed after each run except in testing mode.
 */
package com.obrono.gcloudbackup.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.net.NetworkCapabilities
import android.os.BatteryManager
import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.AndroidEntryPoint
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt fills the four injected fields below when super.onReceive runs, so none of them may be read
 * before that call.
 */
@AndroidEntryPoint
class BackupAlarmReceiver : Hilt_BackupAlarmReceiver() {

    /**
     * Arms the smart alarm through scheduleNextBackupAlarm and the custom-time alarm through
     * scheduleNextCustomBackupAlarm, and re-arms all alarms after a boot or an update.
     */
    @Inject
    lateinit var alarmManagerHelper: AlarmManagerHelper
    
    /**
     * Each call here reads one preference key and keeps only the first emitted value through
     * first(), which suspends the coroutine until that value arrives.
     */
    @Inject
    lateinit var getPreferenceUseCase: GetPreferenceUseCase
    
    /**
     * This instance is used only for verifyAndFixServiceState; the active flag and the reset are
     * reached through calls on BackupServiceManager itself.
     */
    @Inject
    lateinit var backupServiceManager: BackupServiceManager
    
    /**
     * Used only when building or enqueueing the backup work throws, so the user sees that the
     * alarm did not start a backup.
     */
    @Inject
    lateinit var notificationHelper: AlarmPermissionNotificationHelper

    companion object {
        /**
         * Action string that routes a broadcast to the backup path in onReceive; an alarm carrying
         * any other action only reaches the unknown-action log.
         */
        const val ACTION_BACKUP_ALARM = "com.obrono.gcloudbackup.BACKUP_ALARM"
        const val BACKUP_START_HOUR = 0   // 12:00 AM (24-hour format)
        const val BACKUP_END_HOUR = 0     // 12:00 AM (24-hour format)
        const val CHECK_INTERVAL_HOURS = 3 // Check every 3 hours for smart mode
    }

    /**
     * Routes by action: backup alarms go to handleBackupAlarm, while boot and update broadcasts
     * reset the service state and re-arm all alarms.
     */
    override fun onReceive(context: Context, intent: Intent) {
        // Hilt's field injection happens in this call; reading any lateinit field above it would
        // throw because the property is not yet initialized.
        super.onReceive(context, intent)
        when (intent.action) {
            ACTION_BACKUP_ALARM -> {
                val stateDebug = BackupServiceManager.getServiceStateDebug()
                Timber.d("BackupAlarmReceiver: onReceive - backup alarm triggered")
                Timber.d("BackupAlarmReceiver: $stateDebug")
                // Runs before the active check so that the check below and the checks in
                // handleBackupAlarm see the repaired state.
                backupServiceManager.verifyAndFixServiceState(context)
                
                // Quick check: if service is already active, log it but don't return early
                // We need to schedule the next alarm even when service is active
                if (BackupServiceManager.isServiceActive()) {
                    Timber.d("BackupAlarmReceiver: onReceive - backup alarm triggered but service already active, skipping")
                    
                    // Check if this is a forced reset
                    if (intent.getBooleanExtra("RESET_STATE", false)) {
                        // The RESET_STATE extra is honored only when the service is already
                        // active; on an inactive service the extra is ignored.
                        Timber.w("BackupAlarmReceiver: RESET_STATE flag detected - resetting service state")
                        BackupServiceManager.resetServiceState()
                    }
                } else {
                    Timber.d("BackupAlarmReceiver: onReceive - backup alarm triggered, processing...")
                }
                // Called in both cases; handleBackupAlarm repeats the active check and, for an
                // active service, only re-arms the next alarm without starting a backup.
                handleBackupAlarm(context, intent)
            }
            // Alarms set through AlarmManager are cleared by a reboot, so they are armed again
            // here after the state reset.
            Intent.ACTION_BOOT_COMPLETED -> {
                Timber.d("BackupAlarmReceiver: Device booted, rescheduling backup alarms")
                // Reset state to clean state after reboot
                BackupServiceManager.resetServiceState()
                alarmManagerHelper.scheduleBackupAlarms()
            }
            // ACTION_MY_PACKAGE_REPLACED is sent only for this app, while ACTION_PACKAGE_REPLACED
            // fires for any replaced package; both lead to the same reset and re-arm.
            Intent.ACTION_MY_PACKAGE_REPLACED, 
            Intent.ACTION_PACKAGE_REPLACED -> {
                Timber.d("BackupAlarmReceiver: App updated, rescheduling backup alarms")
                // Reset state to clean state after app update
                BackupServiceManager.resetServiceState()
                alarmManagerHelper.scheduleBackupAlarms()
            }
            else -> {
                // Any other action is only logged, and nothing is scheduled or reset.
                Timber.d("BackupAlarmReceiver: onReceive - unknown action: ${intent.action}")
            }
        }
    }

    /**
     * Decides whether to start a backup and always tries to re-arm the next alarm, except in
     * testing mode. The work runs on an IO coroutine because the preference reads suspend.
     */
    private fun handleBackupAlarm(context: Context, intent: Intent) {
        // The hour is only logged; no branch below depends on it.
        val currentHour = Calendar.getInstance().get(Calendar.HOUR_OF_DAY)
        // TESTING_MODE forces the timing decision to true, so the WiFi and charging checks still
        // apply, and on every path it suppresses arming of the next alarm.
        val isTestingMode = intent.getBooleanExtra("TESTING_MODE", false)
        
        Timber.d("BackupAlarmReceiver: Backup alarm triggered at hour $currentHour (Testing mode: $isTestingMode)")
        
        // If service is already active, schedule next alarm and return
        if (BackupServiceManager.isServiceActive()) {
            Timber.d("BackupAlarmReceiver: ❌ Service already active - skipping backup alarm")
            // Still schedule the next alarm even when service is active
            if (!isTestingMode) {
                // Schedule next alarm in background
                CoroutineScope(Dispatchers.IO).launch {
                    try {
                        // Same mode precedence as the main path: smart wins over scheduled, and
                        // nothing is armed when both are off. No backup is started on this path.
                        val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
                        val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
                        
                        when {
                            smartBackupEnabled -> {
                                Timber.d("BackupAlarmReceiver: Scheduling next smart backup alarm (service already active)")
                                alarmManagerHelper.scheduleNextBackupAlarm(true)
                            }
                            scheduledBackupEnabled -> {
                                // The second arguments, 9 and 0, are passed to the preference
                                // reads as the default hour and minute.
                                val customHour = getPreferenceUseCase("custom_backup_time_hour", 9).first()
                                val customMinute = getPreferenceUseCase("custom_backup_time_minute", 0).first()
                                // The %02d format pads the minute to two digits, so hour 9 and
                                // minute 5 are logged as 9:05.
                                Timber.d("BackupAlarmReceiver: Scheduling next custom backup alarm for ${customHour}:${"%02d".format(customMinute)} (service already active)")
                                alarmManagerHelper.scheduleNextCustomBackupAlarm(customHour, customMinute)
                            }
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "BackupAlarmReceiver: Error scheduling next alarm when service is active")
                    }
                }
            }
            // Returning here means goAsync below is never called for an active service.
            return
        }
        
        // goAsync keeps the receiver (and its process) alive until the backup is started and the
        // next alarm is set; finish is always called when the coroutine ends
        val pendingResult = goAsync()
        
        // Proceed with backup logic in background
        CoroutineScope(Dispatchers.IO).launch {
            // An exception from any preference read or scheduling call drops to the fallback in
            // catch, and finally calls finish on every outcome.
            try {
                // Check user preferences
                val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
                val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
                
                Timber.d("BackupAlarmReceiver: ===== BACKUP PREFERENCES CHECK =====")
                Timber.d("BackupAlarmReceiver: Smart backup enabled: $smartBackupEnabled")
                Timber.d("BackupAlarmReceiver: Scheduled backup enabled: $scheduledBackupEnabled")
                
                // Check device constraints (WiFi-only, charging-only)
                val wifiOnlyEnabled = getPreferenceUseCase("wifi_only_backup", true).first()
                // The constraint defaults differ: WiFi-only is read with true and charging-only
                // with false, so with no stored values only the WiFi check applies.
                val chargingOnlyEnabled = getPreferenceUseCase("charging_only_backup", false).first()
                Timber.d("BackupAlarmReceiver: ===== BACKUP CONSTRAINTS CHECK =====")
                Timber.d("BackupAlarmReceiver: WiFi-only backup enabled: $wifiOnlyEnabled")
                Timber.d("BackupAlarmReceiver: Charging-only backup enabled: $chargingOnlyEnabled")

                // Mode-aware backup window check
                Timber.d("BackupAlarmReceiver: ===== BACKUP TIMING CHECK =====")
                // Precedence is testing, then smart, then scheduled; for example, with smart and
                // scheduled both on, the smart branch is taken. The result is false only when
                // neither mode is on and TESTING_MODE is absent.
                val shouldRunBackup = when {
                    isTestingMode -> {
                        Timber.d("BackupAlarmReceiver: ✅ Testing mode - starting backup regardless of settings")
                        true
                    }
                    smartBackupEnabled -> {
                        Timber.d("BackupAlarmReceiver: Smart backup mode check:")
                        Timber.d("BackupAlarmReceiver: - Current hour: $currentHour")
                        Timber.d("BackupAlarmReceiver: - Backup window: 24/7 (Every 3h starting at 0:00)")
                        Timber.d("BackupAlarmReceiver: - Schedule: 12:00 AM, 3:00 AM, 6:00 AM, 9:00 AM, 12:00 PM, 3:00 PM, 6:00 PM, 9:00 PM")
                        Timber.d("BackupAlarmReceiver: - Within window: ✅ YES")
                        true // Always run since every 3 hours covers 00:00-21:00
                    }
                    scheduledBackupEnabled -> {
                        Timber.d("BackupAlarmReceiver: ✅ Scheduled backup mode - starting backup")
                        true // Scheduled backup runs at the specific time regardless of hour
                    }
                    else -> {
                        Timber.d("BackupAlarmReceiver: ❌ No backup mode enabled, skipping")
                        false
                    }
                }
                Timber.d("BackupAlarmReceiver: Backup timing decision: ${if (shouldRunBackup) "✅ PROCEED" else "❌ SKIP"}")

                // Check constraints and either start backup or schedule retry
                var shouldProceedWithBackup = false
                // Every path that leaves shouldProceedWithBackup false assigns a reason, so the
                // skip log below never prints an empty reason.
                var skipReason = ""
                
                if (shouldRunBackup) {
                    // Pre-check: Make sure service isn't already active
                    if (BackupServiceManager.isServiceActive()) {
                        // This second active check follows the preference reads, which suspended;
                        // the service may have become active during that gap.
                        Timber.d("BackupAlarmReceiver: ❌ Service became active during constraint checks - skipping backup")
                        shouldProceedWithBackup = false
                        skipReason = "Service already active (pre-check)"
                    } else {
                        Timber.d("BackupAlarmReceiver: ===== DEVICE CONSTRAINTS CHECK =====")
                        
                        // WiFi constraint check
                        if (wifiOnlyEnabled) {
                            // Only a WiFi transport counts; on a cellular-only or Ethernet-only
                            // network this returns false, and the backup is skipped.
                            val isWiFiConnected = isWiFiConnected(context)
                            Timber.d("""
    BackupAlarmReceiver: WiFi constraint check:
    - WiFi-only enabled: ✅ YES
    - WiFi connected: ${if (isWiFiConnected) "✅ YES" else "❌ NO"}
""".trimIndent())
                            
                            if (!isWiFiConnected) {
                                Timber.w("BackupAlarmReceiver: ❌ BACKUP SKIPPED - WiFi-only backup enabled but WiFi not connected")
                                shouldProceedWithBackup = false
                                skipReason = "WiFi constraint not satisfied"
                            } else {
                                Timber.d("BackupAlarmReceiver: ✅ WiFi constraint satisfied")
                                shouldProceedWithBackup = true
                            }
                        } else {
                            Timber.d("BackupAlarmReceiver: WiFi constraint: ⏭️ SKIPPED (WiFi-only disabled)")
                            // With WiFi-only off, this step always sets proceed to true, so only
                            // the charging check or the final active check can still stop the run.
                            shouldProceedWithBackup = true
                        }

                        // Charging constraint check
                        if (shouldProceedWithBackup && chargingOnlyEnabled) {
                            // The charging state is read only when the WiFi step passed; for
                            // example, with WiFi-only on and no WiFi, the battery is never
                            // queried.
                            val isCharging = isDeviceCharging(context)
                            Timber.d("BackupAlarmReceiver: Charging constraint check:")
                            Timber.d("BackupAlarmReceiver: - Charging-only enabled: ✅ YES")
                            Timber.d("BackupAlarmReceiver: - Device charging: ${if (isCharging) "✅ YES" else "❌ NO"}")
                            
                            if (!isCharging) {
                                Timber.w("BackupAlarmReceiver: ❌ BACKUP SKIPPED - Charging-only backup enabled but device not charging")
                                shouldProceedWithBackup = false
                                skipReason = "Charging constraint not satisfied"
                            } else {
                                Timber.d("BackupAlarmReceiver: ✅ Charging constraint satisfied")
                                shouldProceedWithBackup = true
                            }
                        } else if (chargingOnlyEnabled) {
                            // Reached only when charging-only is on but the WiFi step already set
                            // proceed to false.
                            Timber.d("BackupAlarmReceiver: Charging constraint: ⏭️ SKIPPED (already failed WiFi constraint)")
                        } else {
                            Timber.d("BackupAlarmReceiver: Charging constraint: ⏭️ SKIPPED (Charging-only disabled)")
                        }
                        
                        // Final check: Make sure service is still not active
                        if (shouldProceedWithBackup && BackupServiceManager.isServiceActive()) {
                            // Third active check, made after the connectivity and battery queries
                            // and just before the worker is enqueued.
                            Timber.d("BackupAlarmReceiver: ❌ Service became active during constraint checks - skipping backup")
                            shouldProceedWithBackup = false
                            skipReason = "Service became active during checks"
                        }
                    }
                } else {
                    // Reachable only when no mode is on and testing mode is off, because every
                    // other timing branch yields true.
                    skipReason = "Timing conditions not met"
                }
                
                // Start backup or report why it was skipped
                if (shouldProceedWithBackup) {
                    Timber.d("BackupAlarmReceiver: ===== ALL CONSTRAINTS SATISFIED - STARTING BACKUP =====")
                    // Hands the backup to WorkManager, so the work can outlive this receiver once
                    // finish is called.
                    startBackupService(context)
                } else {
                    Timber.w("BackupAlarmReceiver: ❌ BACKUP SKIPPED - $skipReason")
                }
                
                // Schedule the next backup alarm (unless testing mode)
                if (!isTestingMode) {
                    // The first matching branch wins, so a constraint skip is handled before the
                    // normal mode branches.
                    Timber.d("BackupAlarmReceiver: ===== SCHEDULING NEXT ALARM =====")
                    
                    // Determine next alarm strategy based on why backup was skipped
                    when {
                        // Constraints not satisfied but timing was OK - schedule a retry
                        !shouldProceedWithBackup && shouldRunBackup -> {
                            // This branch calls the same alarm methods as the normal branches
                            // below and differs only in its log lines. Because testing mode skips
                            // this whole block, a true shouldRunBackup here means smart or
                            // scheduled is on, so one of the two calls always runs.
                            Timber.d("BackupAlarmReceiver: Constraints not satisfied ($skipReason)")
                            Timber.d("BackupAlarmReceiver: Scheduling retry alarm in 30 minutes for constraint re-evaluation")
                            if (smartBackupEnabled) {
                                alarmManagerHelper.scheduleNextBackupAlarm(true)
                            } else if (scheduledBackupEnabled) {
                                val customHour = getPreferenceUseCase("custom_backup_time_hour", 9).first()
                                val customMinute = getPreferenceUseCase("custom_backup_time_minute", 0).first()
                                alarmManagerHelper.scheduleNextCustomBackupAlarm(customHour, customMinute)
                            }
                        }
                        
                        // Normal case - schedule next backup according to mode
                        smartBackupEnabled -> {
                            Timber.d("BackupAlarmReceiver: Scheduling next smart backup alarm")
                            alarmManagerHelper.scheduleNextBackupAlarm(true)
                        }
                        
                        scheduledBackupEnabled -> {
                            // The custom time is read again here and not reused from earlier,
                            // because this path never read it before.
                            val customHour = getPreferenceUseCase("custom_backup_time_hour", 9).first()
                            val customMinute = getPreferenceUseCase("custom_backup_time_minute", 0).first()
                            Timber.d("BackupAlarmReceiver: Scheduling next custom backup alarm for ${customHour}:${"%02d".format(customMinute)}")
                            alarmManagerHelper.scheduleNextCustomBackupAlarm(customHour, customMinute)
                        }
                        
                        else -> {
                            // Reached only when both modes are off, which is also the only case
                            // that yields the reason "Timing conditions not met"; no alarm is
                            // armed from this run.
                            Timber.d("BackupAlarmReceiver: No backup mode enabled, skipping alarm scheduling")
                        }
                    }
                } else {
                    Timber.d("BackupAlarmReceiver: Testing mode - skipping alarm scheduling")
                }
            } catch (e: Exception) {
                // The fallback starts a backup without the WiFi or charging checks if the service
                // is idle, then arms the smart alarm whichever mode was set.
                Timber.e(e, "BackupAlarmReceiver: ===== EXCEPTION OCCURRED =====")
                Timber.e(e, "BackupAlarmReceiver: Failed to check preferences, starting backup as fallback")
                Timber.w("BackupAlarmReceiver: ⚠️ FALLBACK MODE - Starting backup without constraint checks")
                
                // Final safety check before fallback backup
                if (!BackupServiceManager.isServiceActive()) {
                    startBackupService(context)
                } else {
                    Timber.d("BackupAlarmReceiver: ❌ Service already active during fallback - skipping")
                }
                
                // Always schedule next alarm even on error (unless testing mode)
                if (!isTestingMode) {
                    Timber.d("BackupAlarmReceiver: Fallback - scheduling next smart backup alarm")
                    alarmManagerHelper.scheduleNextBackupAlarm(true)
                } else {
                    Timber.d("BackupAlarmReceiver: Fallback - testing mode, skipping alarm scheduling")
                }
            } finally {
                // Runs even if the fallback itself throws, so the pending broadcast result is
                // always released.
                pendingResult.finish()
            }
        }
    }

    /**
     * Check if device is connected to WiFi
     */
    private fun isWiFiConnected(context: Context): Boolean {
        // Returns true only when the active network reports a WiFi transport; a missing network,
        // missing capabilities or any exception gives false. Cellular and Ethernet flags are read
        // only for logging.
        return try {
            Timber.d("BackupAlarmReceiver: 📶 Checking WiFi connectivity...")
            val cm = context.getSystemService(Context.CONNECTIVITY_SERVICE) as ConnectivityManager
            // activeNetwork is null when the device has no default network, for example in
            // airplane mode with WiFi off.
            val activeNetwork = cm.activeNetwork
            
            if (activeNetwork == null) {
                Timber.d("BackupAlarmReceiver: ❌ No active network found")
                return false
            }
            
            val networkCapabilities = cm.getNetworkCapabilities(activeNetwork)
            if (networkCapabilities == null) {
                Timber.d("BackupAlarmReceiver: ❌ Network capabilities not available")
                return false
            }
            
            val hasWifi = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)
            val hasCellular = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_CELLULAR)
            val hasEthernet = networkCapabilities.hasTransport(NetworkCapabilities.TRANSPORT_ETHERNET)
            
            Timber.d("BackupAlarmReceiver: Network transport types:")
            Timber.d("BackupAlarmReceiver: - WiFi: ${if (hasWifi) "✅" else "❌"}")
            Timber.d("BackupAlarmReceiver: - Cellular: ${if (hasCellular) "✅" else "❌"}")
            Timber.d("BackupAlarmReceiver: - Ethernet: ${if (hasEthernet) "✅" else "❌"}")
            Timber.d("BackupAlarmReceiver: WiFi connectivity result: ${if (hasWifi) "✅ CONNECTED" else "❌ NOT CONNECTED"}")
            
            hasWifi
        } catch (e: Exception) {
            Timber.e(e, "BackupAlarmReceiver: ❌ Error checking WiFi connectivity - assuming NOT connected")
            false
        }
    }

    /**
     * Check if device is currently charging
     */
    private fun isDeviceCharging(context: Context): Boolean {
        // Reads the battery state once without keeping a listener, and treats a missing intent or
        // any exception as not charging.
        return try {
            Timber.d("BackupAlarmReceiver: 🔋 Checking device charging status...")
            // registerReceiver with a null receiver returns the last sticky ACTION_BATTERY_CHANGED
            // intent without registering anything, so there is nothing to unregister.
            val batteryIntent = context.registerReceiver(null, IntentFilter(Intent.ACTION_BATTERY_CHANGED))
            if (batteryIntent == null) {
                Timber.d("BackupAlarmReceiver: ❌ Battery status not available")
                return false
            }
            
            val status = batteryIntent.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
            val plugged = batteryIntent.getIntExtra(BatteryManager.EXTRA_PLUGGED, 0)
            val batteryLevel = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1)
            val batteryScale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1)
            
            // Example: level 45 with scale 200 gives 4500 / 200.0 = 22.5, truncated to 22; if
            // either extra is missing, the value is -1 and is logged as Unknown.
            val batteryPercentage = if (batteryLevel != -1 && batteryScale != -1) {
                (batteryLevel * 100 / batteryScale.toFloat()).toInt()
            } else -1
            
            // Counts as charging if the status is charging or full, or the plug type is AC, USB or
            // wireless; for example, a full battery gives true even when the plug extra is 0.
            val isCharging = status == BatteryManager.BATTERY_STATUS_CHARGING ||
                    status == BatteryManager.BATTERY_STATUS_FULL ||
                    plugged == BatteryManager.BATTERY_PLUGGED_AC ||
                    plugged == BatteryManager.BATTERY_PLUGGED_USB ||
                    plugged == BatteryManager.BATTERY_PLUGGED_WIRELESS
            
            // statusText and pluggedText are only used in the logs below and play no part in the
            // result.
            val statusText = when (status) {
                BatteryManager.BATTERY_STATUS_CHARGING -> "CHARGING"
                BatteryManager.BATTERY_STATUS_DISCHARGING -> "DISCHARGING"
                BatteryManager.BATTERY_STATUS_FULL -> "FULL"
                BatteryManager.BATTERY_STATUS_NOT_CHARGING -> "NOT_CHARGING"
                BatteryManager.BATTERY_STATUS_UNKNOWN -> "UNKNOWN"
                else -> "UNDEFINED($status)"
            }
            
            val pluggedText = when (plugged) {
                BatteryManager.BATTERY_PLUGGED_AC -> "AC"
                BatteryManager.BATTERY_PLUGGED_USB -> "USB"
                BatteryManager.BATTERY_PLUGGED_WIRELESS -> "WIRELESS"
                0 -> "UNPLUGGED"
                else -> "OTHER($plugged)"
            }
            
            Timber.d("BackupAlarmReceiver: Battery details:")
            Timber.d("BackupAlarmReceiver: - Battery level: ${if (batteryPercentage >= 0) "$batteryPercentage%" else "Unknown"}")
            Timber.d("BackupAlarmReceiver: - Battery status: $statusText")
            Timber.d("BackupAlarmReceiver: - Plugged type: $pluggedText")
            Timber.d("BackupAlarmReceiver: - Raw values: status=$status, plugged=$plugged")
            Timber.d("BackupAlarmReceiver: Charging result: ${if (isCharging) "✅ CHARGING" else "❌ NOT CHARGING"}")
            
            isCharging
        } catch (e: Exception) {
            Timber.e(e, "BackupAlarmReceiver: ❌ Error checking charging status - assuming NOT charging")
            false
        }
    }

    /**
     * Enqueues BackupWorker as unique work named scheduled_backup with KEEP, so while a request
     * with that name is pending or running, a new one is dropped and a second alarm cannot queue a
     * parallel backup.
     */
    private fun startBackupService(context: Context) {
        try {
            Timber.d("BackupAlarmReceiver: 🚀 Starting BackupWorker...")
            
            // Create a one-time work request for the backup service
            val backupWorkRequest = OneTimeWorkRequest.Builder(BackupWorker::class.java)
                .addTag("scheduled_backup")
                .build()
            
            // Enqueue the work request with unique work
            WorkManager.getInstance(context).enqueueUniqueWork(
                "scheduled_backup",
                ExistingWorkPolicy.KEEP, // Don't interrupt if already running
                backupWorkRequest
            )
            
            Timber.d("BackupAlarmReceiver: ✅ BACKUP WORKER SCHEDULED SUCCESSFULLY!")
        } catch (e: Exception) {
            Timber.e(e, "BackupAlarmReceiver: ❌ FAILED to start BackupWorker")
            Timber.e("BackupAlarmReceiver: Error details: ${e.message}")
            
            // Show failure notification so user knows the alarm needs attention
            Timber.w("BackupAlarmReceiver: Showing failure notification to user")
            // Only exceptions thrown while building or enqueueing the request reach this
            // notification; the message is passed through with the exception text appended.
            notificationHelper.showAlarmFailedNotification("Failed to start backup: ${e.message}")
        }
    }


}
