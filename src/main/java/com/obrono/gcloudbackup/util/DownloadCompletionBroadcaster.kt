package com.obrono.gcloudbackup.util

import android.content.Context
import android.content.Intent
import androidx.localbroadcastmanager.content.LocalBroadcastManager
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.asSharedFlow
import timber.log.Timber

/**
 * Centralized broadcaster for download completion events
 * Sends both local broadcasts and Flow emissions for UI updates
 */
object DownloadCompletionBroadcaster {
    
    /**
     * Receivers must use these same action and extra keys to read the completion intent.
     */
    const val ACTION_DOWNLOAD_COMPLETE = "com.obrono.gcloudbackup.DOWNLOAD_COMPLETE"
    const val EXTRA_BATCH_ID = "batchId"
    const val EXTRA_IS_RESTORE = "isRestore"
    const val EXTRA_SUCCESS_COUNT = "successCount"
    const val EXTRA_FAILED_COUNT = "failedCount"
    const val EXTRA_TOTAL_COUNT = "totalCount"
    
    // Flow for in-app components
    private val _downloadComplete = MutableSharedFlow<DownloadBatchTracker.DownloadBatch>(
        replay = 0,
        extraBufferCapacity = 10
    )
    
    /**
     * Flow of completed download batches for UI components
     */
    val downloadComplete: SharedFlow<DownloadBatchTracker.DownloadBatch> = _downloadComplete.asSharedFlow()
    
    /**
     * Notify all listeners that a download batch has completed
     */
    fun notifyCompletion(context: Context, batch: DownloadBatchTracker.DownloadBatch) {
        Timber.d("Broadcasting completion for batch ${batch.batchId}")
        
        // Send local broadcast using LocalBroadcastManager
        val intent = Intent(ACTION_DOWNLOAD_COMPLETE).apply {
            putExtra(EXTRA_BATCH_ID, batch.batchId)
            putExtra(EXTRA_IS_RESTORE, batch.isRestoreOperation)
            putExtra(EXTRA_SUCCESS_COUNT, batch.successCount)
            putExtra(EXTRA_FAILED_COUNT, batch.failureCount)
            putExtra(EXTRA_TOTAL_COUNT, batch.totalCount)
        }
        
        // A broadcast failure is only logged, so the Flow emission below still runs.
        try {
            LocalBroadcastManager.getInstance(context).sendBroadcast(intent)
            Timber.d("Local broadcast sent for batch ${batch.batchId}")
        } catch (e: Exception) {
            Timber.e(e, "Error sending local broadcast")
        }
        
        // Emit to Flow for UI components using non-suspending tryEmit
        val emitted = _downloadComplete.tryEmit(batch)
        // tryEmit returns false only when a collector's buffer is full, and then the batch is
        // dropped. With no collectors it returns true and the event is lost.
        if (emitted) {
            Timber.d("Flow emission successful for batch ${batch.batchId}")
        } else {
            Timber.w("Flow emission failed for batch ${batch.batchId} - buffer may be full")
        }
    }
    
    /**
     * Reset the replay cache of the completion flow
     */
    fun clearPendingEvents() {
        _downloadComplete.resetReplayCache()
    }
}
