/*
 * Defines the states a home status display can be in, and a pure function that maps upload, sync,
 * job-tracker and network inputs to exactly one of them. The function returns at the first check
 * that matches, so the order of the checks decides which state wins when several apply.
 */
package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Data objects carry no payload, while the data classes carry the error that caused them, so two
 * failures with different ErrorInfo compare unequal.
 */
sealed class ProcessState {
    data object Idle : ProcessState()
    data object Scanning : ProcessState()
    data object Initializing : ProcessState()
    data object Uploading : ProcessState()
    data object Syncing : ProcessState()
    data object SyncCompleted : ProcessState()
    data object UploadCompleted : ProcessState()
    data class QuotaExceeded(val errorInfo: ErrorInfo) : ProcessState()
    data class UploadFailed(val errorInfo: ErrorInfo) : ProcessState()
    data class AccountExpired(val errorInfo: ErrorInfo) : ProcessState()
    data class SyncError(val errorInfo: ErrorInfo) : ProcessState()
    data class SyncNetworkLost(val message: String) : ProcessState()
    data class DeviceNotBackup(val errorInfo: ErrorInfo) : ProcessState()
}

/**
 * Works out which state the home status card shows from the upload, sync and job-tracker flows.
 * Errors come first (by their type), then a lost network, then active work (initializing,
 * scanning, uploading, syncing), then completion; anything else is Idle.
 */
fun getProcessState(
    syncStatus: com.obrono.gcloudbackup.domain.model.SyncState,
    uploadStatus: com.obrono.gcloudbackup.presentation.service.model.UploadStatus,
    isUploading: Boolean,
    showUploadCompleted: Boolean,
    currentUploadingFile: String,
    uploadError: ErrorInfo?,
    isInitializing: Boolean,
    totalFiles: Int,
    backupJobState: com.obrono.gcloudbackup.tracker.BackupJobTracker.JobState?,
    isNetworkConnected: Boolean
): ProcessState {
    // These are null-safe reads: with no tracked job, jobActive is false and the job-phase branch
    // is skipped.
    val jobStatus = backupJobState?.status
    val jobPhase = backupJobState?.phase
    val jobActive = backupJobState?.isActive == true

    // Any upload error returns here, ahead of the network and job checks, so a failure stays
    // visible even while a job is still marked active.
    uploadError?.let { error ->
        return when (error.type) {
            com.obrono.gcloudbackup.util.ErrorType.QUOTA_EXCEEDED,
            com.obrono.gcloudbackup.util.ErrorType.UPLOAD_QUOTA_EXCEEDED,
            com.obrono.gcloudbackup.util.ErrorType.UPLOAD_STORAGE_FULL -> ProcessState.QuotaExceeded(error)
            com.obrono.gcloudbackup.util.ErrorType.UPGRADE_YOUR_ACCOUNT -> ProcessState.AccountExpired(error)
            com.obrono.gcloudbackup.util.ErrorType.DEVICE_NOT_BACKUP,
            com.obrono.gcloudbackup.util.ErrorType.DELETED_DEVICE -> ProcessState.DeviceNotBackup(error)
            else -> if (syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.ERROR) {
                ProcessState.SyncError(error)
            } else {
                ProcessState.UploadFailed(error)
            }
        }
    }

    // Being offline counts as network-lost only while work is in progress; offline while idle
    // falls through to the later checks.
    if (!isNetworkConnected && (jobActive || isUploading ||
            syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING ||
            syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.NETWORK_LOST)
    ) {
        return ProcessState.SyncNetworkLost(backupJobState?.message?.takeIf { it.isNotBlank() } ?: "No internet connection")
    }
    // A NETWORK_LOST sync status is shown even when connectivity reports true, with the fixed
    // default message.
    if (syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.NETWORK_LOST) {
        return ProcessState.SyncNetworkLost("No internet connection")
    }

    // A non-null jobStatus implies backupJobState is non-null below. The result is always reported
    // as UNKNOWN_ERROR, and it defaults to retryable when the tracker has no ErrorInfo.
    if (jobStatus == com.obrono.gcloudbackup.tracker.BackupJobTracker.JobStatus.ERROR) {
        val info = backupJobState.errorInfo
        return ProcessState.UploadFailed(
            ErrorInfo(
                type = com.obrono.gcloudbackup.util.ErrorType.UNKNOWN_ERROR,
                message = info?.message ?: backupJobState.message,
                isRetryable = info?.isRetryable ?: true
            )
        )
    }

    // Idle is returned before any sync or completion state can show.
    if (isInitializing && !isUploading && !jobActive) return ProcessState.Idle

    if (jobActive) {
        // A null or unlisted phase falls back to Uploading if isUploading is true, otherwise
        // Initializing.
        return when (jobPhase) {
            com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.SCANNING -> ProcessState.Scanning
            com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.PREPARING_BACKUP -> ProcessState.Initializing
            com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.INITIAL_SYNC,
            com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.FINAL_SYNC -> ProcessState.Syncing
            com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.UPLOADING -> ProcessState.Uploading
            else -> if (isUploading) ProcessState.Uploading else ProcessState.Initializing
        }
    }

    if (isUploading || uploadStatus == com.obrono.gcloudbackup.presentation.service.model.UploadStatus.RUNNING) {
        // Scanning is inferred from the label only before a total is known: totalFiles 0 with
        // "Scanning..." gives Scanning, while totalFiles 5 gives Uploading.
        return if (totalFiles == 0 && currentUploadingFile.startsWith("Scanning")) {
            ProcessState.Scanning
        } else {
            ProcessState.Uploading
        }
    }
    if (uploadStatus == com.obrono.gcloudbackup.presentation.service.model.UploadStatus.INITIALIZING) {
        return if (currentUploadingFile.startsWith("Scanning")) ProcessState.Scanning else ProcessState.Initializing
    }
    if (syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING) return ProcessState.Syncing
    // UploadCompleted outranks SyncCompleted when both apply.
    if (showUploadCompleted) return ProcessState.UploadCompleted
    if (syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.COMPLETED) return ProcessState.SyncCompleted
    // With no upload error, a sync error gets a generic UNKNOWN_ERROR built from the tracker
    // message or "Sync failed".
    if (syncStatus == com.obrono.gcloudbackup.domain.model.SyncState.ERROR) {
        return ProcessState.SyncError(
            ErrorInfo(com.obrono.gcloudbackup.util.ErrorType.UNKNOWN_ERROR, backupJobState?.message ?: "Sync failed")
        )
    }
    return ProcessState.Idle
}
