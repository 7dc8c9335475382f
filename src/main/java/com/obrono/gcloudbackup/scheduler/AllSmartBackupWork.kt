package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import kotlinx.coroutines.guava.await

/**
 * Query all work entries that have the tag "smart_backup".
 */
suspend fun HybridBackupScheduler.allSmartBackupWork(): List<WorkInfo> =
    workManager.getWorkInfosByTag("smart_backup").await()
