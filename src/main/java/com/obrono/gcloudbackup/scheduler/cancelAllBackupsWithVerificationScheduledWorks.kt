/*
 * Awaits WorkManager's future of WorkInfo entries for the unique work scheduled_backup_execution
 * and returns them unchanged, cancelling nothing.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationScheduledWorks(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("scheduled_backup_execution").await()
}
