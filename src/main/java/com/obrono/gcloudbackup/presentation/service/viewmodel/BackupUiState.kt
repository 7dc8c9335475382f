/*
 * Holds backup screen state as one flat record of flags, counts, progress values and messages,
 * where the defaults give an idle, empty state, and getters derive which controls apply.
 */
package com.obrono.gcloudbackup.presentation.service.viewmodel

data class BackupUiState(
    val pendingFilesCount: Int = 0,
    val pendingFilesSize: Long = 0L,
    val isScanning: Boolean = false,
    val fileCount: Int = 0,
    val isUploading: Boolean = false,
    val isComplete: Boolean = false,
    val hasError: Boolean = false,
    val currentFileName: String = "",
    val currentFileNumber: Int = 0,
    val totalFiles: Int = 0,
    val currentFileProgress: Int = 0,
    val overallProgress: Int = 0,
    val statusMessage: String = "",
    val errorMessage: String? = null
) {
    /**
     * These two are exact negations, so exactly one is true; isComplete and hasError never affect
     * either.
     */
    val canStartBackup: Boolean get() = !isScanning && !isUploading
    val canStopBackup: Boolean get() = isScanning || isUploading
    /**
     * Always equal to canStopBackup, since both OR the same two flags.
     */
    val showProgress: Boolean get() = isUploading || isScanning
}
