package com.obrono.gcloudbackup.scheduler

import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import androidx.concurrent.futures.await
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager
) {
    // Assigned after construction
    private lateinit var backupServiceManager: BackupServiceManager

    // ===========================
    // Public API - Scheduling
    // ===========================

    /**
     * Verifies the scheduled and smart backup configuration and restores whatever is missing
     */
    suspend fun checkForMissedBackups() {
        // Every failure is logged here and never reaches the caller. A missing scheduled alarm is
        // still restored even if the smart check fails, because that check has its own try.
        try {
            Timber.d("HybridBackupScheduler: Checking and restoring backup scheduling configuration")
            
            // Check scheduled backup
            val scheduledEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
            if (scheduledEnabled) {
                val hour = getPreferenceUseCase("custom_backup_time_hour", -1).first()
                val minute = getPreferenceUseCase("custom_backup_time_minute", -1).first()
                
                // -1 is the "unset" default. Both hour and minute must be stored before an alarm
                // is restored.
                if (hour != -1 && minute != -1) {
                    // Check if alarm is actually set
                    val alarmIntent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                        action = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
                    }
                    
                    // FLAG_NO_CREATE makes this return null instead of creating anything when no
                    // matching PendingIntent exists. A match needs request code 2001 and an equal
                    // intent (same receiver and action), so these must stay identical to whatever
                    // sets the alarm, or the alarm will always look missing.
                    val pending = PendingIntent.getBroadcast(
                        context,
                        2001,
                        alarmIntent,
                        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                    )
                    
                    if (pending == null) {
                        // %02d pads the minute, so hour 7 and minute 5 log as "7:05".
                        Timber.w("HybridBackupScheduler: Scheduled backup alarm not found, restoring alarm for $hour:${String.format("%02d", minute)}")
                        // Restore the alarm
                        scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = false)
                        Timber.d("HybridBackupScheduler: ✅ Scheduled backup alarm restored successfully")
                    } else {
                        Timber.d("HybridBackupScheduler: ✅ Scheduled backup alarm is properly set for $hour:${String.format("%02d", minute)}")
                    }
                } else {
                    Timber.e("HybridBackupScheduler: Scheduled backup is enabled but no valid time is set in preferences!")
                }
            }

            // Check smart backup configuration
            val smartEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
            if (smartEnabled) {
                // TimeoutCancellationException is itself an Exception, so its catch must stay
                // ahead of the generic one below, or timeouts would be logged as failures.
                try {
                    // Check if smart backup periodic work is scheduled with timeout
                    val workInfos = withTimeout(5000L) {
                        workManager.getWorkInfosForUniqueWork(
                            "smart_backup_periodic"
                        ).await()
                    }
                    
                    // An empty list, or one holding only SUCCEEDED, FAILED or CANCELLED entries,
                    // counts as inactive and leads to re-enqueueing.
                    val hasActiveWork = workInfos.any { 
                        it.state == WorkInfo.State.ENQUEUED || 
                        it.state == WorkInfo.State.RUNNING ||
                        it.state == WorkInfo.State.BLOCKED
                    }
                    
                    if (hasActiveWork) {
                        Timber.d("HybridBackupScheduler: ✅ Smart backup periodic work is properly configured")
                    } else {
                        // KEEP leaves any unfinished work under this name in place. If work was
                        // enqueued after the query above, it is not replaced.
                        Timber.w("HybridBackupScheduler: Smart backup periodic work not found, restoring with default initial delay")
                        
                        // Restore smart backup with 30 minute initial delay (default)
                        val intervalMillis = TimeUnit.HOURS.toMillis(3L)
                        // With a 3-hour interval and a 30-minute flex, each run may start only in
                        // the last 30 minutes of its period, between 2h30 and 3h into it.
                        val flexMillis = TimeUnit.MINUTES.toMillis(30L)
                        val initialDelayMinutes = 30L

                        // Build constraints
                        val constraints = Constraints.Builder()
                            .setRequiredNetworkType(NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true)
                            .setRequiresCharging(false)
                            .build()

                        // Create periodic work request
                        val periodicWorkRequest = PeriodicWorkRequestBuilder<BackupWorker>(
                            intervalMillis,
                            TimeUnit.MILLISECONDS,
                            flexMillis,
                            TimeUnit.MILLISECONDS
                        )
                            .setConstraints(constraints)
                            .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
                            .setInputData(
                                Data.Builder()
                                    .putString("backup_type", "smart")
                                    .build()
                            )
                            .addTag("smart_backup")
                            .build()

                        // Enqueue work
                        workManager.enqueueUniquePeriodicWork(
                            "smart_backup_periodic",
                            ExistingPeriodicWorkPolicy.KEEP,
                            periodicWorkRequest
                        )
                        
                        Timber.d("HybridBackupScheduler: ✅ Smart backup periodic work restored successfully")
                    }
                } catch (e: TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: WorkManager query timed out after 5 seconds during boot, skipping smart backup check")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: Failed to query WorkManager for smart backup status")
                }
            }
            
            Timber.d("HybridBackupScheduler: Backup scheduling configuration check completed")
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to check backup scheduling configuration")
        }
    }

    /**
     * Trigger catch-up smart backup
     */
    private suspend fun triggerCatchUpSmartBackup() {
        // backupServiceManager is lateinit. If it is not yet assigned, the
        // UninitializedPropertyAccessException is caught below and only logged, and the fallback
        // path is not reached.
        try {
            // Start a chained smart backup
            val success = backupServiceManager.executeChainedBackup(
                context,
                "smart",
                "CatchUpSmart"
            )
            
            if (success) {
                Timber.d("HybridBackupScheduler: ✅ Catch-up smart chained backup started successfully")
            } else {
                Timber.w("HybridBackupScheduler: ❌ Failed to start catch-up smart chained backup")
                // Fallback: enqueue BackupWorker directly
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")
                
                // Read before enqueueing so the worker is told whether to resume from a saved
                // smart checkpoint.
                val hasCheckpoint = checkpointManager.hasCheckpoint("smart")
                
                // Get user preferences
                val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
                // Unset preferences default to Wi-Fi only (UNMETERED) and no charging requirement.
                val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
                
                // Build constraints
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(
                        if (wifiOnly) NetworkType.UNMETERED
                        else NetworkType.CONNECTED
                    )
                    .setRequiresCharging(chargingOnly)
                    .build()
                
                // Create and enqueue one-time work
                val workRequest = OneTimeWorkRequestBuilder<BackupWorker>()
                    .setConstraints(constraints)
                    .addTag("catch_up_smart_backup")
                    .setInputData(
                        Data.Builder()
                            .putString("backup_type", "smart")
                            .putBoolean("resume_from_checkpoint", hasCheckpoint)
                            .build()
                    )
                    .build()
                
                workManager.enqueue(workRequest)
                Timber.d("HybridBackupScheduler: Fallback catch-up smart backup triggered")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to trigger catch-up smart backup")
        }
    }

    /**
     * Cancel all backups (for settings changes)
     */
    fun cancelAllBackups() {
        // Work is cancelled both by unique name and by tag. This stops requests enqueued under
        // either, whichever way they were added.
        try {
            // Cancel backup work
            workManager.cancelUniqueWork("smart_backup_periodic")
            workManager.cancelUniqueWork("user_initiated_backup")
            workManager.cancelUniqueWork("scheduled_backup_execution")
            workManager.cancelAllWorkByTag("smart_backup")
            workManager.cancelAllWorkByTag("scheduled_backup")
            workManager.cancelAllWorkByTag("user_backup")

            // Cancel alarms
            cancelScheduledBackupAlarm()
            cancelMissedBackupCheckAlarm()
            
            Timber.d("HybridBackupScheduler: All backups cancelled")
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel all backups")
        }
    }
}
