package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * Returns the WorkInfo list for the unique periodic smart backup work.
 */
suspend fun HybridBackupScheduler.triggerSmartWorkInfos(): List<WorkInfo> =
    workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
