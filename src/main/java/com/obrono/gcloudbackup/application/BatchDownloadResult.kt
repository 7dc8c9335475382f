/*
 * Models a batch download's outcome as a sealed set of immutable cases, so callers can branch
 * exhaustively with when.
 */
package com.obrono.gcloudbackup.application

import com.obrono.gcloudbackup.util.ErrorInfo

sealed class BatchDownloadResult {
    data class Success(
        val downloadCount: Int, 
        val totalCount: Int,
        val hasColdStorageFiles: Boolean = false,
        val restoredToDownloads: Boolean = false
    ) : BatchDownloadResult()
    
    /**
     * Reports newly downloaded and already-present files separately against totalCount; both flags
     * default to false.
     */
    data class PartiallyCompleted(
        val downloadCount: Int, 
        val existingCount: Int, 
        val totalCount: Int,
        val hasColdStorageFiles: Boolean = false,
        val restoredToDownloads: Boolean = false
    ) : BatchDownloadResult()
    data class AlreadyExists(val existingCount: Int) : BatchDownloadResult()
    /**
     * errorInfo defaults to null, leaving reason as the only description.
     */
    data class Failed(val reason: String, val errorInfo: ErrorInfo? = null) : BatchDownloadResult()
}
