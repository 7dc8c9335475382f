/*
 * Turns alarm and system broadcasts into backup scheduling work. onReceive dispatches by action: a
 * scheduled-backup alarm re-arms the next daily alarm and runs the backup through
 * HybridBackupScheduler unless a backup is already running. A missed-backup check calls
 * checkForMissedBackups. Boot and package-replaced events also call it, after resetting service
 * state and waiting. Work runs in new IO coroutine scopes not tied to the receiver, and only the
 * boot path keeps the broadcast open with goAsync. Hour and minute come from intent extras, with
 * stored preferences as fallback, and -1 marks a missing value throughout.
 */
package com.obrono.gcloudbackup.receiver

import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.BackupServiceManager
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Enhanced broadcast receiver that handles scheduled alarms and device events
 */
@AndroidEntryPoint
class EnhancedBackupAlarmReceiver : Hilt_EnhancedBackupAlarmReceiver() {

    companion object {
        private const val TAG = "EnhancedBackupAlarmReceiver"
    }

    @Inject
    lateinit var hybridScheduler: HybridBackupScheduler

    @Inject
    lateinit var getPreferenceUseCase: GetPreferenceUseCase

    @Inject
    lateinit var backupServiceManager: BackupServiceManager

    override fun onReceive(context: Context, intent: Intent) {
        // The generated Hilt base class injects the fields here, so none of the lateinit fields
        // may be read before this call.
        super.onReceive(context, intent)

        Timber.i("$TAG: \uD83D\uDD14 Received broadcast - action: ${intent.action}")
        
        // Matching is on exact action strings; boot and package replacement share one path, and
        // any other action is only logged.
        when (intent.action) {
            "com.obrono.gcloudbackup.SCHEDULED_BACKUP" -> {
                handleScheduledBackup(context, intent)
            }
            
            "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP" -> {
                handleMissedBackupCheck(context)
            }
            
            "android.intent.action.BOOT_COMPLETED",
            "android.intent.action.MY_PACKAGE_REPLACED" -> {
                handleBootOrUpdate(context)
            }
            
            else -> {
                Timber.w("$TAG: Unhandled action: ${intent.action}")
            }
        }
    }

    /**
     * Two coroutines are launched side by side on the IO dispatcher, one re-arming tomorrow's
     * alarm and one running the backup; nothing orders them, so the re-arm is requested first but
     * may finish after the backup starts.
     */
    private fun handleScheduledBackup(context: Context, intent: Intent) {
        // Debug: Check what extras actually arrived
        var extraHour = intent.getIntExtra("scheduled_hour", -1)
        // -1 is the default getIntExtra returns for an absent key, so it doubles as the "missing"
        // marker here and as the default for the preference reads below.
        var extraMinute = intent.getIntExtra("scheduled_minute", -1)
        
        if (extraHour == -1 || extraMinute == -1) {
            Timber.w("$TAG: \u26A0\uFE0F Intent extras missing for scheduled backup! Hour: $extraHour, Minute: $extraMinute")
            Timber.w("$TAG: Will fallback to preferences for actual scheduled time")
        } else {
            Timber.d("$TAG: \u2705 Intent extras found - Hour: $extraHour, Minute: $extraMinute")
        }
        
        Timber.i("$TAG: \u23F0 Scheduled backup alarm triggered! Checking for actual scheduled time...")
        
        // Reschedule to tomorrow before any other operations
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Get the correct hour/minute for scheduling
                var scheduledHour = extraHour
                var scheduledMinute = extraMinute
                
                // If extras are missing, get from preferences
                if (scheduledHour == -1 || scheduledMinute == -1) {
                    // first() suspends until the preference flow emits and takes that single
                    // current value.
                    scheduledHour = getPreferenceUseCase("custom_backup_time_hour", -1).first()
                    scheduledMinute = getPreferenceUseCase("custom_backup_time_minute", -1).first()
                }
                
                // For example, with no extras and stored values 7 and 30, the next alarm is
                // requested for 7:30; if either stored value is missing, this coroutine re-arms
                // nothing, and it does not look at scheduled_backup_enabled.
                if (scheduledHour != -1 && scheduledMinute != -1) {
                    Timber.i("$TAG: \uD83D\uDEA8 IMMEDIATE PRIORITY: Scheduling next alarm for tomorrow at " +
                            "$scheduledHour:${String.format("%02d", scheduledMinute)} BEFORE any operations")
                    scheduleNextDailyAlarm(scheduledHour, scheduledMinute)
                } else {
                    Timber.e("$TAG: Cannot schedule next alarm - no valid time available")
                }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to immediately schedule next alarm")
            }
        }
        
        // Continue with actual backup logic
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // If intent extras are missing, get scheduled time from preferences as fallback
                if (extraHour == -1 || extraMinute == -1) {
                    Timber.w("$TAG: Intent extras missing, checking if scheduled backup is enabled...")
                    
                    // Check if scheduled backup is actually enabled
                    val isScheduledEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
                    
                    // When enabled, the stored time is used, or 9:00 if either part is missing;
                    // when disabled, this coroutine neither backs up nor re-arms.
                    if (isScheduledEnabled) {
                        Timber.d("$TAG: Reading scheduled time from preferences as fallback...")
                        extraHour = getPreferenceUseCase("custom_backup_time_hour", -1).first()
                        extraMinute = getPreferenceUseCase("custom_backup_time_minute", -1).first()
                        
                        if (extraHour != -1 && extraMinute != -1) {
                            Timber.d("$TAG: Retrieved from preferences - Hour: $extraHour, Minute: $extraMinute")
                        } else {
                            Timber.e("$TAG: \u274C CRITICAL: No valid scheduled time found in preferences!")
                            Timber.e("$TAG: Hour from prefs: $extraHour, Minute from prefs: $extraMinute")
                            
                            // Fall back to 9:00 so the daily schedule keeps running
                            Timber.e("$TAG: \u26A0\uFE0F EMERGENCY FALLBACK: Using 9:00 AM to prevent backup schedule from breaking completely")
                            Timber.e("$TAG: This is a critical error - the scheduled time was lost from preferences!")
                            extraHour = 9
                            extraMinute = 0
                        }
                    } else {
                        Timber.e("$TAG: \u274C CRITICAL: Scheduled backup alarm fired but scheduled backup is disabled! This should not happen.")
                        return@launch
                    }
                }
                
                // Check if any backup is currently running
                val currentStatus = hybridScheduler.getBackupStatus()
                // A running user, smart or scheduled backup all block this run. In that case the
                // next alarm is still requested, so together with the first coroutine the same
                // alarm can be requested twice.
                if (currentStatus.isUserBackupRunning || 
                    currentStatus.isSmartBackupRunning || 
                    currentStatus.isScheduledBackupRunning) {
                    Timber.d("$TAG: Backup already active (user: ${currentStatus.isUserBackupRunning}, " +
                            "smart: ${currentStatus.isSmartBackupRunning}, " +
                            "scheduled: ${currentStatus.isScheduledBackupRunning}), skipping scheduled backup")
                    
                    // Still need to reschedule for next day since this backup was attempted
                    scheduleNextDailyAlarm(extraHour, extraMinute)
                    return@launch
                }

                // %02d pads the minute, so 9 and 0 log as 9:00.
                Timber.i("$TAG: \uD83D\uDE80 Executing scheduled backup for ${extraHour}:${String.format("%02d", extraMinute)}")
                
                // Execute the scheduled backup
                hybridScheduler.executeScheduledBackup(extraHour, extraMinute)
                
                Timber.i("$TAG: \u2705 Scheduled backup execution initiated successfully")
                
            } catch (e: Exception) {
                // The catch re-arms with whatever extraHour and extraMinute hold when the
                // exception is thrown, including values already replaced from preferences.
                Timber.e(e, "$TAG: Failed to execute scheduled backup")
                
                // Even if backup fails, ensure next day is scheduled as a safety net
                // (though we should already have done this above)
                scheduleNextDailyAlarm(extraHour, extraMinute)
            }
        }
    }

    /**
     * No goAsync here, so the check runs after onReceive has returned, and failures are only
     * logged.
     */
    private fun handleMissedBackupCheck(context: Context) {
        Timber.d("$TAG: Checking and restoring backup scheduling configuration")
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                hybridScheduler.checkForMissedBackups()
                
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to check backup scheduling configuration")
            }
        }
    }

    /**
     * The reset runs synchronously on the receiver's thread, before goAsync and before any delayed
     * work.
     */
    private fun handleBootOrUpdate(context: Context) {
        Timber.d("$TAG: Device booted or app updated, restoring backup schedules")
        
        // Reset all service/task states first
        BackupServiceManager.resetServiceState()
        
        // goAsync keeps the receiver (and its process) alive through the wait and the check;
        // finish is always called when the coroutine ends
        val pendingResult = goAsync()
        
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Wait before checking
                delay(30000L)  // 30 seconds delay after boot
                
                // Check for any missed backups and reschedule
                hybridScheduler.checkForMissedBackups()
                
            } catch (e: Exception) {
                // A failure is logged without retry; the finally block still releases the pending
                // result.
                Timber.e(e, "$TAG: Failed to check for missed backups after boot")
            } finally {
                pendingResult.finish()
            }
        }
    }

    /**
     * Each call launches its own coroutine, so callers return at once. After a one-second wait it
     * hands the hour, minute and true to scheduleUserDefinedBackup, and any exception from that is
     * logged.
     */
    private fun scheduleNextDailyAlarm(hour: Int, minute: Int) {
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Short delay before rescheduling
                delay(1000)
                
                hybridScheduler.scheduleUserDefinedBackup(hour, minute, true)
                
                Timber.d("$TAG: Next daily alarm scheduled for $hour:${String.format("%02d", minute)}")
                
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to schedule next daily alarm")
            }
        }
    }
}
