package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * Returns the WorkInfo list for the unique smart backup work.
 */
suspend fun HybridBackupScheduler.validateSmartWorkInfos(): List<WorkInfo> =
    workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
