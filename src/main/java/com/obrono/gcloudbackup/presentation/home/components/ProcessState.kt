package com.obrono.gcloudbackup.presentation.home.components

import com.obrono.gcloudbackup.util.ErrorInfo

/**
 * Failure states carry an ErrorInfo, except SyncNetworkLost, which holds a plain message; progress
 * and completion states are data objects with no payload.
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
