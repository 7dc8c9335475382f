/*
 * Fetches WorkInfo entries for the unique work named "user_initiated_backup".
 */
package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * await suspends on WorkManager's ListenableFuture rather than blocking the caller's thread.
 */
suspend fun HybridBackupScheduler.triggerUserWorkInfos(): List<WorkInfo> =
    workManager.getWorkInfosForUniqueWork("user_initiated_backup").await()
