package com.obrono.gcloudbackup.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver
import com.obrono.gcloudbackup.util.BackupServiceManager
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    private val context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val alarmManager: AlarmManager
) {

    private val modeSwitchMutex = Mutex()

    private lateinit var backupServiceManager: BackupServiceManager

    /**
     * Schedules a check for missed backups 30 minutes from now
     */
    private fun scheduleMissedBackupCheck() {
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"
            }
            
            // The request code and action must match the ones used when cancelling, or cancel will
            // not find this alarm. FLAG_IMMUTABLE is required for PendingIntents on Android 12+.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                2002,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule 30 minutes from now
            val triggerTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30L)
            
            // Fires even in Doze and wakes the device at wall-clock time. On Android 12+ this can
            // throw SecurityException without exact-alarm permission; the catch only logs it.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to schedule missed backup check")
        }
    }

    /**
     * Cancels the scheduled backup alarm
     */
    private fun cancelScheduledBackupAlarm() {
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
            }
            
            // Code 2001 with this action must match the PendingIntent the scheduled backup was
            // created with, or the alarm survives.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                2001,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Removes the pending alarm; the next line also invalidates the PendingIntent token
            // itself.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel scheduled backup alarm")
        }
    }

    /**
     * Cancels the missed backup check alarm
     */
    private fun cancelMissedBackupCheckAlarm() {
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"
            }
            
            // Same code 2002 and action as scheduleMissedBackupCheck so both resolve to one
            // PendingIntent.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                2002,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel missed backup check alarm")
        }
    }

    /**
     * Checks if exact alarms can be scheduled (Android 12+)
     */
    private fun canScheduleExactAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true // Always allowed on older versions
        }
    }

    /**
     * Gets the current mode switch status
     */
    fun isModeSwitchInProgress(): Boolean {
        // Only a snapshot; another coroutine may take or release the lock right after this
        // returns.
        return modeSwitchMutex.isLocked
    }

    /**
     * Atomically switches from smart backup to user-defined scheduled backup
     */
    suspend fun switchFromSmartToScheduled(hour: Int, minute: Int) {
        // Mutex is not reentrant, so calling a mode switch from inside this block would suspend
        // forever.
        modeSwitchMutex.withLock {
            Timber.d("HybridBackupScheduler: ==================== MODE SWITCH START ====================")
            // Only the minute is padded, e.g. hour 7 and minute 5 log "7:05".
            Timber.d("HybridBackupScheduler: Switching from SMART to SCHEDULED backup (${hour}:${minute.toString().padStart(2, '0')})")
            Timber.d("HybridBackupScheduler: Mode switch mutex acquired - ensuring atomic operation")
            
            try {
                // Log current state before changes
                logCurrentWorkManagerState("BEFORE_SMART_TO_SCHEDULED")
                
                // Stop any running backup service first
                Timber.d("HybridBackupScheduler: Step 1: Stopping any running backup service")
                // backupServiceManager is lateinit; if it was never assigned, this throws, and the
                // exception is logged and rethrown below.
                backupServiceManager.stopBackupService(context, "Mode switch: Smart -> Scheduled")
                
                // Cancel all existing backup work with verification
                Timber.d("HybridBackupScheduler: Step 2: Cancelling all existing WorkManager jobs with verification")
                // Old work is cleared before the new schedule is written, so the two are never
                // queued together.
                cancelAllBackupsWithVerification()
                
                // Update preferences atomically
                Timber.d("HybridBackupScheduler: Step 3: Updating preferences atomically")
                // Four separate writes; if one throws, the later ones are skipped.
                setPreferenceUseCase("smart_backup_enabled", false)
                setPreferenceUseCase("scheduled_backup_enabled", true)
                setPreferenceUseCase("custom_backup_time_hour", hour)
                setPreferenceUseCase("custom_backup_time_minute", minute)
                Timber.d("HybridBackupScheduler: Preferences updated - Smart: false, Scheduled: true, Time: $hour:${minute.toString().padStart(2, '0')}")
                
                // Schedule the new user-defined backup
                Timber.d("HybridBackupScheduler: Step 4: Scheduling user-defined backup with AlarmManager")
                scheduleUserDefinedBackup(hour, minute, smartEnabled = true)
                
                // Log final state after changes
                logCurrentWorkManagerState("AFTER_SMART_TO_SCHEDULED")
                
                Timber.d("HybridBackupScheduler: ✅ Mode switch completed successfully (Smart -> Scheduled)")
                Timber.d("HybridBackupScheduler: ==================== MODE SWITCH COMPLETE ====================")
                
            } catch (e: Exception) {
                Timber.e(e, "HybridBackupScheduler: ❌ Error during mode switch (Smart -> Scheduled)")
                logCurrentWorkManagerState("ERROR_SMART_TO_SCHEDULED")
                // Rethrown so callers see the failure; withLock still releases the mutex.
                throw e
            }
        }
    }
}
