/*
 * Re-applies saved backup schedules, run after boot as its log line says. It reads stored
 * preferences one value at a time with first(). It asks the hybrid scheduler to set up smart
 * backup and then the user-defined daily time, each only when its flag is true, and finally to
 * check for missed backups. Any exception along the way makes WorkManager retry the whole job,
 * which repeats every scheduling call.
 */
package com.obrono.gcloudbackup.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first
import timber.log.Timber

@HiltWorker
class RestoreSchedulesWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val hybridScheduler: HybridBackupScheduler,
    private val getPreferenceUseCase: GetPreferenceUseCase
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            Timber.d("RestoreSchedulesWorker: Starting backup schedule restoration after boot")

            // Check and restore smart backup if it was enabled
            val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
            if (smartBackupEnabled) {
                Timber.d("RestoreSchedulesWorker: Restoring smart backup schedule")
                hybridScheduler.scheduleSmartBackup(true)
            } else {
                Timber.d("RestoreSchedulesWorker: Smart backup is disabled, skipping restoration")
            }

            // Check and restore user-defined scheduled backup
            val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
            if (scheduledBackupEnabled) {
                // The time falls back to 9:00 when the hour or minute key is absent. The values go
                // to the scheduler without range checks here.
                val hour = getPreferenceUseCase("custom_backup_time_hour", 9).first()
                val minute = getPreferenceUseCase("custom_backup_time_minute", 0).first()

                // Only the minute is zero-padded for the log, so hour 9 and minute 5 log as 9:05.
                Timber.d("RestoreSchedulesWorker: Restoring scheduled backup for ${hour}:${String.format("%02d", minute)}")
                hybridScheduler.scheduleUserDefinedBackup(hour, minute, true)
            } else {
                Timber.d("RestoreSchedulesWorker: Scheduled backup is disabled, skipping restoration")
            }

            // Check for any missed backups
            Timber.d("RestoreSchedulesWorker: Checking for missed backups")
            // This runs whatever the two flags are, after both scheduling steps.
            hybridScheduler.checkForMissedBackups()

            Timber.d("RestoreSchedulesWorker: ✅ Backup schedule restoration completed successfully")
            // This is reached only if every preference read and scheduler call above finished
            // without throwing.
            Result.success()

        } catch (e: Exception) {
            Timber.e(e, "RestoreSchedulesWorker: ❌ Failed to restore backup schedules")
            Result.retry()
        }
    }

    companion object {
        const val TAG = "RestoreSchedulesWorker"
        const val WORK_NAME = "restore_schedules_after_boot"
    }
}
