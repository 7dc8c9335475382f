/*
 * Returns the WorkInfo entries WorkManager holds for scheduled_backup_execution; await rethrows
 * the failure if the query future fails.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationScheduledWorksBefore(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("scheduled_backup_execution").await()
}
