package com.obrono.gcloudbackup.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    @param:ApplicationContext private val context: Context,
    internal val workManager: WorkManager,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager,
    private val alarmManager: AlarmManager
) {

    /**
     * Must be assigned before triggerUserBackup is called. Otherwise accessing it throws, and that
     * is only logged.
     */
    private lateinit var backupServiceManager: BackupServiceManager
    
    companion object {
        internal const val USER_BACKUP_WORK_NAME = "user_initiated_backup"
        private const val SCHEDULED_BACKUP_ACTION = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
        private const val SCHEDULED_BACKUP_REQUEST_CODE = 2001
    }

    
    suspend fun scheduleUserDefinedBackup(
        hour: Int,
        minute: Int,
        enabled: Boolean,
        savePreferences: Boolean = true
    ) {
        // Runs before the enabled and permission checks, so a disabled or refused request still
        // leaves no old alarm pending.
        cancelScheduledBackupAlarm()
        
        if (!enabled) {
            Timber.d("HybridBackupScheduler: Scheduled backup disabled")
            setPreferenceUseCase("scheduled_backup_enabled", false)
            return
        }
        try {
            // Check if we can schedule exact alarms
            val canScheduleExact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                canScheduleExactAlarms()
            } else {
                true // Exact alarms don't require permission on older versions
            }
            
            // Returns without writing preferences, so "scheduled_backup_enabled" keeps whatever
            // value it had.
            if (!canScheduleExact) {
                Timber.w("HybridBackupScheduler: Cannot schedule exact alarms - permission denied")
                return
            }
            
            // Calculate the next backup time
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                
                // If the time has already passed today, schedule for tomorrow
                if (before(Calendar.getInstance())) {
                    // Example: at 14:30 a request for 09:00 becomes 09:00 tomorrow. A time exactly
                    // equal to now is not "before", so it stays today.
                    add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            
            // Create intent for the backup alarm
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = SCHEDULED_BACKUP_ACTION
                putExtra("scheduled_hour", hour)
                putExtra("scheduled_minute", minute)
            }
            
            // Same request code, action and receiver each time, so this resolves to the same
            // PendingIntent. FLAG_UPDATE_CURRENT swaps in the new hour and minute, and setting it
            // again replaces any earlier alarm.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                SCHEDULED_BACKUP_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Always use exact alarms for daily user-scheduled backups
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                calendar.timeInMillis,
                pendingIntent
            )
            
            Timber.d("HybridBackupScheduler: Scheduled backup set for ${calendar.time} (exact timing)")
            
            // Update preferences
            setPreferenceUseCase("scheduled_backup_enabled", true)
            // With savePreferences false the stored hour and minute are left as they were, but the
            // enabled flag is still written true.
            if (savePreferences) {
                // Example: minute 5 gives "05", so the log reads 9:05.
                val formattedMinute = String.format("%02d", minute)
                Timber.d("HybridBackupScheduler: Saving backup time to preferences: $hour:$formattedMinute")
                setPreferenceUseCase("custom_backup_time_hour", hour)
                setPreferenceUseCase("custom_backup_time_minute", minute)
            } else {
                Timber.d("HybridBackupScheduler: Not saving time to preferences (using defaults or verification mode)")
            }

            // Also schedule a missed backup check
            scheduleMissedBackupCheck()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to schedule user-defined backup")
        }
    }
    

    
    suspend fun triggerUserBackup() {
        try {
            // Use chained backup execution
            val success = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "user",
                scheduledTime = "UserTriggered"
            )
            if (success) {
                Timber.d("HybridBackupScheduler: \u2705 User-initiated chained backup started successfully")
            } else {
                Timber.w("HybridBackupScheduler: \u274c Failed to start user-initiated chained backup")
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")
                
                // Fallback to direct BackupWorker execution
                val hasCheckpoint = checkpointManager.hasCheckpoint("user")
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
                
                Timber.d("HybridBackupScheduler: User backup fallback constraints - Network required, charging NOT required (user-initiated)")
                
                val workRequest = OneTimeWorkRequestBuilder<BackupWorker>()
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .setConstraints(constraints)
                    .setInputData(workDataOf(
                        "backup_type" to "user",
                        "resume_from_checkpoint" to hasCheckpoint
                    ))
                    .addTag("user_backup")
                    .build()
                
                // REPLACE cancels any pending or running work under this name, so at most one user
                // backup runs.
                workManager.enqueueUniqueWork(
                    USER_BACKUP_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                
                Timber.d("HybridBackupScheduler: Fallback user-initiated backup triggered")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to trigger user backup")
        }
    }
    
}
