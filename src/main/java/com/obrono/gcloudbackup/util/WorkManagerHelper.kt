package com.obrono.gcloudbackup.util

import android.content.Context

import androidx.lifecycle.asFlow
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager

import com.obrono.gcloudbackup.worker.FcmTokenUpdateWorker
import com.obrono.gcloudbackup.worker.SyncFilesWorker

import dagger.hilt.android.qualifiers.ApplicationContext

import java.time.Duration
import java.util.concurrent.ExecutionException
import java.util.concurrent.TimeUnit

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

@Singleton
class WorkManagerHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val workManager: WorkManager
) {
    fun startSync() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .setRequiresStorageNotLow(false)
            .build()

        val once = OneTimeWorkRequestBuilder<SyncFilesWorker>()
            .setConstraints(constraints)
            .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
            .setBackoffCriteria(
                BackoffPolicy.EXPONENTIAL,
                Duration.ofSeconds(30)
            )
            .build()

        // KEEP means that while sync work is already enqueued or running, this new request is
        // dropped. Repeated calls never restart an active sync.
        workManager.enqueueUniqueWork(
            "sync_files_work",
            ExistingWorkPolicy.KEEP,
            once
        )
    }

    fun stopSync() {
        workManager.cancelUniqueWork("sync_files_work")
    }

    /**
     * Same effect as stopSync. Both cancel the "sync_files_work" unique name.
     */
    fun cancelSync() {
        workManager.cancelUniqueWork("sync_files_work")
    }


    /**
     * Backup work is cancelled by tag rather than unique name, so every request carrying either
     * tag is cancelled.
     */
    fun cancelBackup() {
        // Cancel chained backup work if it exists
        workManager.cancelAllWorkByTag("chained_backup")
        // Cancel regular backup work
        workManager.cancelAllWorkByTag("backup_worker")
    }

    /**
     * Returns a Flow of all WorkInfo objects for the given unique work name.
     * This filters out any null values to ensure the Flow emits a non-nullable list.
     */
    fun getWorkInfoFlow(workName: String): Flow<List<WorkInfo>> {
        return workManager.getWorkInfosForUniqueWorkLiveData(workName)
            .asFlow()
            .map { workInfoListNullable -> workInfoListNullable.filterNotNull() }
    }
    /**
     * Gets the list of WorkInfos for a given unique work name, synchronously.
     * Returns an empty list if the query fails.
     */
    fun getWorkInfos(workName: String): List<WorkInfo> {
        // get() blocks the calling thread. Any failure, including interruption, becomes an empty
        // list, which looks the same as "no work".
        return try {
            workManager.getWorkInfosForUniqueWork(workName).get()
        } catch (e: Exception) {
            listOf()
        }
    }

    /**
     * Checks if a unique work chain is currently running.
     * This is a synchronous check that blocks until the state is known.
     */
    @Throws(InterruptedException::class, ExecutionException::class)
    fun isWorkRunning(workName: String): Boolean {
        // Only RUNNING counts. ENQUEUED or BLOCKED work returns false.
        val list = workManager.getWorkInfosForUniqueWork(workName).get()
        return list.any { it.state == WorkInfo.State.RUNNING }
    }

    fun startFcmTokenUpdate() {
        val constraints = Constraints.Builder()
            .setRequiredNetworkType(NetworkType.CONNECTED)
            .setRequiresBatteryNotLow(false)
            .setRequiresCharging(false)
            .setRequiresDeviceIdle(false)
            .setRequiresStorageNotLow(false)
            .build()

        val periodicWork = PeriodicWorkRequestBuilder<FcmTokenUpdateWorker>(
            7, TimeUnit.DAYS
        )
            .setConstraints(constraints)
            .addTag("fcm_token_update_work")
            .build()

        // KEEP preserves an existing schedule, so calling this again does not reset the 7-day
        // period.
        workManager.enqueueUniquePeriodicWork(
            "fcm_token_update_work",
            ExistingPeriodicWorkPolicy.KEEP,
            periodicWork
        )

    }

    fun stopFcmTokenUpdate() {
        workManager.cancelUniqueWork("fcm_token_update_work")
    }

}
