/*
 * Models the backup screen's state as a closed set of cases, so a `when` over it must handle each
 * case; Uploading, Paused and Completed each carry an UploadProgress.
 */
package com.obrono.gcloudbackup.presentation.service.state

import com.obrono.gcloudbackup.presentation.service.model.UploadProgress
import com.obrono.gcloudbackup.util.ErrorInfo

sealed class BackupUiState {
    object Idle : BackupUiState()
    object Scanning : BackupUiState()
    data class Uploading(val progress: UploadProgress) : BackupUiState()
    data class Paused(val progress: UploadProgress) : BackupUiState()
    data class Completed(val progress: UploadProgress) : BackupUiState()
    data class Failed(val errorInfo: ErrorInfo) : BackupUiState()
    /**
     * Unlike the progress cases, PendingUploads holds only a file count and a total size, not an
     * UploadProgress.
     */
    data class PendingUploads(val count: Int, val totalSize: Long) : BackupUiState()
}
