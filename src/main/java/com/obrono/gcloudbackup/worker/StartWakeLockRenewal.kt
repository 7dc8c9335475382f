package com.obrono.gcloudbackup.worker

import timber.log.Timber

/**
 * Starts auto-renewing the wake lock for long-running backup operations.
 */
internal suspend fun BackupWorker.startWakeLockRenewal(backupType: String) {
    try {
        // A failure to start renewal is only logged, and this returns normally, so the caller is
        // not interrupted.
        wakeLockManager.startAutoRenewal("BackupWorker::$backupType")
        Timber.d("BackupWorker: Started auto wake lock renewal for $backupType")
    } catch (e: Exception) {
        Timber.e(e, "BackupWorker: Failed to start wake lock auto-renewal")
    }
}
