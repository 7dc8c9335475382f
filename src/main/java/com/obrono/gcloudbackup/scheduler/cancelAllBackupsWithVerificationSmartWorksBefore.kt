/*
 * Fetches WorkInfo for the unique work smart_backup_periodic; cancelling the calling coroutine
 * also cancels the pending query future.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationSmartWorksBefore(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
}
