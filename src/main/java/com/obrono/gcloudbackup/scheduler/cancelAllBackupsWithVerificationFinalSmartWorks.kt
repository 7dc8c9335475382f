/*
 * Suspends until WorkManager lists every WorkInfo under the unique name smart_backup_periodic; it
 * only reads and cancels nothing.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationFinalSmartWorks(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
}
