/*
 * Sealed set of sync notifications: state changes, progress counts, single synced files, failures
 * with an optional cause and a final summary; being sealed, a `when` over it can be exhaustive.
 */
package com.obrono.gcloudbackup.domain.model

sealed class SyncEvent {
    data class StateChanged(val state: SyncState) : SyncEvent()
    
    data class ProgressUpdated(
        val syncedFiles: Int,
        val totalFiles: Int,
        val progressPercent: Float
    ) : SyncEvent()
    
    data class FileSynced(
        val fileName: String,
        val fileSize: Long
    ) : SyncEvent()
    
    data class Error(
        val message: String,
        val exception: Throwable? = null
    ) : SyncEvent()
    
    data class Completed(
        val totalSynced: Int,
        val totalFailed: Int,
        val durationMillis: Long
    ) : SyncEvent()
}
