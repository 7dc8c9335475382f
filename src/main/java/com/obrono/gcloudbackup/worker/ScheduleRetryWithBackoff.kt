/*
 * Enqueues a delayed one-time BackupWorker run after a failed backup, passing the retry count
 * forward in its input data so that the next run reads it back and stops after three attempts. The
 * delay doubles with each attempt, and any error while scheduling is only logged.
 */
package com.obrono.gcloudbackup.worker

import androidx.work.ExistingWorkPolicy
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf

import java.util.concurrent.TimeUnit

import timber.log.Timber

/**
 * Schedules a retry with exponential backoff.
 */
internal suspend fun BackupWorker.scheduleRetryWithBackoff(backupType: String) {
    try {
        // Calculate exponential backoff delay: 10s × 2^retryCount, cap at 5 hours
        val retryCount = inputData.getInt("retry_count", 0)

        if (retryCount >= 3) {
            Timber.w("BackupWorker: Already at max retry attempts, not scheduling another retry")
            return
        }

        // Shifting doubles the base for each earlier attempt: retryCount 0, 1 and 2 give 10s, 20s
        // and 40s.
        val baseDelay = 10000L * (1 shl retryCount)
        val backoffDelay = minOf(baseDelay, 18000000L) // Cap at 5 hours
        val bypassWifiCheck = inputData.getBoolean("bypass_wifi_check", false)

        Timber.d("BackupWorker: Scheduling retry #${retryCount + 1} of 3 with ${backoffDelay}ms delay (bypassWifiCheck=$bypassWifiCheck)")

        val retryWorkRequest = OneTimeWorkRequestBuilder<BackupWorker>()
            .setInitialDelay(backoffDelay, TimeUnit.MILLISECONDS)
            .setInputData(
                workDataOf(
                    "backup_type" to backupType,
                    "resume_from_checkpoint" to true,
                    "triggered_by_alarm" to false,
                    "bypass_wifi_check" to bypassWifiCheck,
                    "retry_count" to retryCount + 1
                )
            )
            .addTag("retry_backup")
            .build()

        // The unique name includes the current millisecond, so REPLACE only affects a retry of the
        // same type enqueued in that same millisecond.
        WorkManager.getInstance(applicationContext).enqueueUniqueWork(
            "retry_${backupType}_${System.currentTimeMillis()}",
            ExistingWorkPolicy.REPLACE,
            retryWorkRequest
        )
    } catch (e: Exception) {
        Timber.e(e, "BackupWorker: Failed to schedule retry")
    }
}
