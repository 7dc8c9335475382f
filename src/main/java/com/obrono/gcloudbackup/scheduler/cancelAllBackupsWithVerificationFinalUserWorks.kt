/*
 * Reads, without cancelling anything, the WorkInfo list that WorkManager keeps for the unique work
 * user_initiated_backup.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationFinalUserWorks(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("user_initiated_backup").await()
}
