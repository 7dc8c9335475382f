/*
 * Suspends on WorkManager's query for the unique work smart_backup_periodic and returns its
 * WorkInfo list.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationSmartWorks(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
}
