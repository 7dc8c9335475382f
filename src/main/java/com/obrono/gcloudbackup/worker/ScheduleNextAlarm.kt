package com.obrono.gcloudbackup.worker

import java.util.Calendar

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first

import timber.log.Timber

/**
 * Schedules the next alarm based on the user's preferred backup time from preferences.
 */
internal suspend fun BackupWorker.scheduleNextAlarm() {
    // Any failure while reading preferences or scheduling is logged and swallowed, so no next
    // alarm is set in that case.
    try {
        // Read the user's scheduled backup time from preferences (-1 when unset)
        val scheduledHour = getPreferenceUseCase("custom_backup_time_hour", -1).first()
        val scheduledMinute = getPreferenceUseCase("custom_backup_time_minute", -1).first()
        
        // Check if we have a valid scheduled time
        if (scheduledHour != -1 && scheduledMinute != -1) {
            // Both values must be set. If either one is still -1, the emergency branch reschedules
            // at the current time instead.
            Timber.i("BackupWorker: scheduleNextAlarm() - " +
                    "Scheduling next backup for $scheduledHour:${String.format("%02d", scheduledMinute)} from preferences")
            
            // Small delay before scheduling the alarm
            delay(1000)
            
            // Schedule next alarm using the user's scheduled time
            hybridBackupScheduler.scheduleUserDefinedBackup(
                hour = scheduledHour,
                minute = scheduledMinute,
                enabled = true
            )
            Timber.i("BackupWorker: scheduleNextAlarm() - Next scheduled backup set successfully")
        } else {
            // EMERGENCY RECOVERY: No valid scheduled time found in preferences
            val now = Calendar.getInstance()
            // HOUR_OF_DAY is 0–23 in the device's default time zone. At 14:07 the fallback asks
            // for a backup at 14:07, and %02d turns minute 7 into "07" in the log.
            val currentHour = now.get(Calendar.HOUR_OF_DAY)
            val currentMinute = now.get(Calendar.MINUTE)

            Timber.e("BackupWorker: scheduleNextAlarm() - " +
                    "EMERGENCY: No scheduled time in preferences, using current time $currentHour:${String.format("%02d", currentMinute)}")
            
            // Small delay before scheduling the alarm
            delay(1000)
            
            // The time from the clock is saved, so the next run finds it in preferences.
            hybridBackupScheduler.scheduleUserDefinedBackup(
                hour = currentHour,
                minute = currentMinute,
                enabled = true
            )
            Timber.i("BackupWorker: scheduleNextAlarm() - Emergency recovery complete, next backup at $currentHour:${String.format("%02d", currentMinute)}")
        }
    } catch (e: Exception) {
        Timber.e(e, "BackupWorker: scheduleNextAlarm() - Failed to read preferences or schedule alarm")
    }
}
