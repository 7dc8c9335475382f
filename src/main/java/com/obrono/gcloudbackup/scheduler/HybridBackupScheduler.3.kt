package com.obrono.gcloudbackup.scheduler

import android.content.Context
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OutOfQuotaPolicy
import androidx.work.WorkManager
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager
) {

    private lateinit var backupServiceManager: BackupServiceManager

    /**
     * Runs a scheduled backup for the given time.
     * ✅ Reschedules the next alarm BEFORE executing the backup, then starts the chained backup
     * or falls back to a direct BackupWorker request.
     */
    suspend fun executeScheduledBackup(hour: Int, minute: Int) {
        // Guards up to three reschedule attempts (immediate, retry, finally); once it is true, no
        // later attempt runs, so a successful reschedule is never repeated.
        var alarmRescheduled = false
        try {
            Timber.i("HybridBackupScheduler: 🚨 executeScheduledBackup called - IMMEDIATELY scheduling next alarm before ANY operations")
            Timber.d("HybridBackupScheduler: executeScheduledBackup called with hour=$hour, minute=$minute")

            // Reschedule the NEXT alarm as the FIRST operation.
            // We schedule for tomorrow at the same time to continue the daily backup cycle
            val minuteStr = String.format("%02d", minute)
            // Only the minute is zero-padded, e.g. hour 7, minute 5 logs "7:05" and yields the
            // chained id "ScheduledAlarm-7:05".
            Timber.i("HybridBackupScheduler: 📅 IMMEDIATE SCHEDULING: Setting next alarm for tomorrow at $hour:$minuteStr")
            try {
                // Rescheduling happens before any backup work so that a failure or exception in
                // the backup path cannot end the daily cycle.
                scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                alarmRescheduled = true
                Timber.i("HybridBackupScheduler: ✅ SUCCESS: Next alarm scheduled for tomorrow at $hour:$minuteStr - BEFORE starting backup chain")
            } catch (e: Exception) {
                Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL: Failed to immediately reschedule alarm!")
                // Continue with backup execution even if rescheduling fails - safety net below will catch it
            }

            Timber.d("HybridBackupScheduler: Now executing scheduled backup for today at $hour:$minuteStr")

            // Second attempt if the immediate rescheduling failed
            if (!alarmRescheduled) {
                // Immediate retry with the same arguments; if this also fails, the finally block
                // makes a third attempt.
                try {
                    scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                    alarmRescheduled = true
                    Timber.d("HybridBackupScheduler: ✅ Redundant check: Next alarm scheduled for tomorrow at $hour:$minuteStr")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL: Failed to reschedule alarm for tomorrow!")
                }
            }

            // Track last scheduled backup time
            val currentTime = System.currentTimeMillis()
            // Recorded when the alarm fires, before the backup starts, so it is set whether or not
            // the backup later succeeds.
            setPreferenceUseCase("last_scheduled_backup_time", currentTime)

            // Use the BackupServiceManager for chained execution
            val chainedStarted = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "scheduled",
                scheduledId = "ScheduledAlarm-$hour:$minuteStr"
            )

            // The fallback runs only when executeChainedBackup returns false; if it throws,
            // control goes straight to the outer catch with no fallback.
            if (chainedStarted) {
                Timber.d("HybridBackupScheduler: ✅ Scheduled backup chained execution started successfully")
            } else {
                Timber.w("HybridBackupScheduler: ❌ Failed to start scheduled backup chained execution")

                // Fallback to direct execution if chaining fails
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")

                // Passed to the worker as resume_from_checkpoint so a partly finished scheduled
                // backup continues rather than restarting.
                val hasCheckpoint = checkpointManager.hasCheckpoint("scheduled")
                // When unset, Wi-Fi-only defaults to true and charging-only to false.
                val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
                val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()

                // Create constraints
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .apply {
                        // Only require charging if power constraint is explicitly enabled
                        if (chargingOnly) {
                            setRequiresCharging(true)
                            Timber.d("HybridBackupScheduler: Using regular work request due to charging constraint")
                        }
                    }
                    .build()

                Timber.d("HybridBackupScheduler: Scheduled backup fallback constraints - WiFi only: $wifiOnly, Charging only: $chargingOnly, Expedited: ${chargingOnly == false}")

                val workRequestBuilder = OneTimeWorkRequest.Builder(BackupWorker::class.java)

                // Use expedited work when charging is not required
                if (chargingOnly == false) {
                    // Expedited only when charging isn't required; if the expedited quota is
                    // exhausted, the request runs as ordinary work instead of being rejected.
                    workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }

                val workRequest = workRequestBuilder
                    .setConstraints(constraints)
                    .setInputData(
                        Data.Builder()
                            .putString("backup_type", "scheduled")
                            .putBoolean("triggered_by_alarm", true)
                            .putBoolean("resume_from_checkpoint", hasCheckpoint)
                            .putInt("scheduled_hour", hour)
                            .putInt("scheduled_minute", minute)
                            .build()
                    )
                    .addTag("scheduled_backup")
                    .build()

                // REPLACE under a fixed unique name cancels any pending or running fallback
                // request, so only one fallback backup is ever queued.
                workManager.enqueueUniqueWork(
                    "scheduled_backup_execution",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )

                Timber.d("HybridBackupScheduler: Fallback scheduled backup execution started")
            }

        } catch (e: Exception) {
            // Errors are logged, not rethrown, so callers never see a failure from this method.
            Timber.e(e, "HybridBackupScheduler: Failed to execute scheduled backup")
        } finally {
            // FINAL SAFETY NET: Ensure alarm is rescheduled even if it wasn't above
            // This should rarely execute if the immediate scheduling above worked
            if (!alarmRescheduled) {
                // Runs even when an earlier step threw, including an unset backupServiceManager.
                try {
                    Timber.w("HybridBackupScheduler: Alarm was not rescheduled during execution, attempting to reschedule now...")
                    scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                    Timber.d("HybridBackupScheduler: ✅ Successfully rescheduled alarm in finally block")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL ERROR: Failed to reschedule alarm even in finally block! Scheduled backups may stop working!")
                }
            }
        }
    }

}
