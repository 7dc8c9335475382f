package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * Fetches the work infos of the scheduled backup execution work.
 */
suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationFinalScheduledWorks(): List<WorkInfo> {

    // Suspends until the query finishes; an empty list means nothing is enqueued under this name.
    return workManager.getWorkInfosForUniqueWork("scheduled_backup_execution").await()
}
