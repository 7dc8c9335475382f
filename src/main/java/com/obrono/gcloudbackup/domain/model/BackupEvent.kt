/*
 * Models the backup lifecycle as a closed set of events: start, scanning, uploading with per-file
 * progress, completion, failure or cancellation, plus service-stop, quota and last-upload-date
 * signals. Because the class is sealed, a when expression over BackupEvent must cover every
 * subclass or include an else branch.
 */
package com.obrono.gcloudbackup.domain.model

import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.ErrorInfo

sealed class BackupEvent {
    data class BackupStarted(val backupType: String, val isResuming: Boolean) : BackupEvent()

    data object ScanStarted : BackupEvent()

    data class ScanCompleted(val fileCount: Int) : BackupEvent()

    data class ScanFailed(val errorInfo: ErrorInfo) : BackupEvent()

    data class ScanCancelled(val message: String) : BackupEvent()

    data object UploadStarted : BackupEvent()

    /**
     * The status parameter defaults to null, so producers may leave it out and consumers must
     * handle its absence.
     */
    data class UploadProgress(
        val currentFileName: String,
        val currentFileNumber: Int,
        val totalFiles: Int,
        val currentFileProgress: Int,
        val overallProgress: Int,
        val status: UploadStatus? = null
    ) : BackupEvent()

    data class UploadCompleted(val filesUploaded: Int) : BackupEvent()

    data class UploadFailed(val errorInfo: ErrorInfo) : BackupEvent()

    data class BackupCompleted(val backupType: String, val filesUploaded: Int) : BackupEvent()

    data class BackupCancelled(val message: String) : BackupEvent()

    data object ServiceStopped : BackupEvent()

    data class QuotaApproaching(val remainingTimeMs: Long) : BackupEvent()

    data object LastUploadDateUpdated : BackupEvent()
}
