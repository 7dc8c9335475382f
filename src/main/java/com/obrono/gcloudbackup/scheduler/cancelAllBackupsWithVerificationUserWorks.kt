/*
 * Suspends until WorkManager lists the WorkInfo entries for the unique work user_initiated_backup,
 * cancelling none of them.
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

suspend fun HybridBackupScheduler.cancelAllBackupsWithVerificationUserWorks(): List<WorkInfo> {

    return workManager.getWorkInfosForUniqueWork("user_initiated_backup").await()
}
