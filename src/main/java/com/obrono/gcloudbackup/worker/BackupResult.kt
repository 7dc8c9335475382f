/*
 * Outcome of one backup run; BackupWorker.handleResult turns each case into the WorkManager
 * result, checkpoint and retry handling.
 */
package com.obrono.gcloudbackup.worker

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Result types for backup operations.
 */
sealed class BackupResult {
    data class Success(val filesUploaded: Int) : BackupResult()
    object NetworkLost : BackupResult()
    object QuotaExhausted : BackupResult()
    data class Failure(val errorInfo: ErrorInfo) : BackupResult()
}
