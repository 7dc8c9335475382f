package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * Read back and return WorkInfo entries for user-initiated backups (unique work "user_initiated_backup").
 *
 * Suspend function — safe to call from coroutines.
 */
suspend fun HybridBackupScheduler.logUserWorks(): List<WorkInfo> =
    workManager.getWorkInfosForUniqueWork("user_initiated_backup").await()
