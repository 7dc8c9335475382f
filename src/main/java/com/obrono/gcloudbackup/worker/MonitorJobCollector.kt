/*
 * Mirrors each upload progress snapshot into the worker's mutable fields, then publishes it three
 * ways: as WorkManager progress Data, as a job tracker update when a job id exists, and as a
 * BackupEvent on the event bus. After publishing, it either tears the upload down on a stop or
 * cancel request, or decides whether to refresh the foreground notification. The notification
 * throttle compares against the last-notification time and file progress kept on the worker
 * between emissions, so the decision depends on earlier calls of emit.
 */
package com.obrono.gcloudbackup.worker

import androidx.work.Data
import com.obrono.gcloudbackup.data.remote.upload.UploadResult
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.presentation.service.model.UploadProgress
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Deferred
import kotlinx.coroutines.cancel
import kotlinx.coroutines.flow.FlowCollector
import kotlin.math.abs
import kotlin.ranges.coerceIn
import timber.log.Timber

internal class MonitorJobCollector(
    private val worker: BackupWorker,
    private val jobId: String?,
    private val uploadDeferred: Deferred<UploadResult<Int>>,
    private val scope: CoroutineScope,
    private val backupType: String
) : FlowCollector<UploadProgress?> {
    override suspend fun emit(progress: UploadProgress?) {
        // Null snapshots are skipped entirely, so the worker fields keep their previous values.
        progress ?: return
        worker.currentProgress = progress.completedFiles
        worker.totalFiles = progress.totalFiles
        // The count from before this snapshot is saved here because it is overwritten on the next
        // line, and it is needed later to detect a just-finished file, which forces a notification
        // update.
        val previousUploadedFiles = worker.uploadedFiles
        worker.uploadedFiles = progress.completedFiles
        Timber.d("BackupWorker: DEBUG Upload Progress - completedFiles: ${progress.completedFiles}, totalFiles: ${progress.totalFiles}, currentProgress: ${worker.currentProgress}, uploadedFiles: ${worker.uploadedFiles}")
        worker.currentFileName = progress.currentFileName ?: "Uploading..."
        worker.fileProgress = progress.currentFileProgress
        worker.currentFileSize = progress.currentFileSize
        worker.currentFileUploadedBytes = progress.currentFileUploadedBytes
        worker.additionalFilesCount = progress.additionalFilesCount
        worker.pausedUploadCount = progress.pausedCount
        worker.isConcurrentMode = progress.isConcurrentMode
        worker.isScaleDownMode = progress.isScaleDownMode
        // DEBUG: Add logging to verify notification logic parameters
        Timber.d("🔍 NOTIFICATION DEBUG - fileName: ${progress.currentFileName}, fileSize: ${worker.currentFileSize}B (${worker.formatFileSize(worker.currentFileSize)}), threshold: ${worker.LARGE_FILE_THRESHOLD}B (${worker.formatFileSize(worker.LARGE_FILE_THRESHOLD)}), isLarge: ${worker.currentFileSize >= worker.LARGE_FILE_THRESHOLD}, concurrent: ${worker.isConcurrentMode}, paused: ${worker.pausedUploadCount}")
        worker.uploadSize = progress.uploadedBytes
        worker.totalSize = progress.totalBytes
        val progressData = Data.Builder()
            .putString("operation_status", "uploading")
            .putString("current_file", worker.currentFileName)
            .putInt("uploaded_files", progress.completedFiles)
            .putInt("total_files", progress.totalFiles)
            .putInt("file_progress", progress.currentFileProgress)
            .putInt("total_progress", progress.percentComplete)
            .build()
        worker.setProgress(progressData)

        // Update job tracker with current progress
        if (jobId != null) {
            // The totalFiles check avoids a division by zero. For example, 3 of 12 files gives
            // 0.25, and coerceIn keeps the result within 0 to 1 if completedFiles ever exceeds
            // totalFiles.
            val completionPercentage = if (worker.totalFiles > 0) {
                (progress.completedFiles.toFloat() / worker.totalFiles).coerceIn(0f, 1f)
            } else 0f

            worker.jobTracker.updateProgress(
                jobId,
                worker.currentFileName,
                progress.completedFiles,
                worker.totalFiles,
                completionPercentage
            )
        }

        // Emit progress to the event bus
        // For concurrent mode, use aggregated progress; otherwise use current file progress
        val displayFileProgress =
            if (progress.isConcurrentMode && progress.activeUploads.isNotEmpty()) {
                // In concurrent mode with active uploads, the aggregate progress across those
                // uploads is shown instead of one file's percent.
                progress.aggregateFileProgress
            } else {
                progress.currentFileProgress
            }

        // currentFileNumber is completedFiles + 1, so with 0 completed the event reads file 1 of
        // N.
        val uploadProgress = BackupEvent.UploadProgress(
            currentFileName = worker.currentFileName,
            currentFileNumber = progress.completedFiles + 1, // 1-based for display
            totalFiles = progress.totalFiles,
            currentFileProgress = displayFileProgress,
            overallProgress = progress.percentComplete,
            status = progress.status
        )


        Timber.tag("UPLOAD_PROGRESS")
            .d("BackupWorker EMIT: currentFileNumber=${progress.completedFiles + 1}, totalFiles=${progress.totalFiles}, currentFileProgress=$displayFileProgress (concurrent=${progress.isConcurrentMode}), overallProgress=${progress.percentComplete}")
        worker.backupEventBus.emit(uploadProgress)

        // Check for stop OR cancellation after processing progress update
        if (worker.isStopped || BackupWorker.shouldStop()) {
            // When both flags are set, shouldStop decides the label, and the label only affects
            // the log line.
            val reason =
                if (BackupWorker.shouldStop()) "gracefully stopped" else "cancelled"
            Timber.d("BackupWorker: Upload $reason by user - cancelling upload job")
            // The upload deferred and the uploader are cancelled before the scope. Cancelling the
            // scope ends the collect in MonitorJobBlock, and the return skips the notification
            // logic.
            uploadDeferred.cancel()
            worker.chunkedFileUploader.cancelUpload()
            scope.cancel()
            return
        } else {
            // Notification update decision based on file size and progress
            val currentTime = System.currentTimeMillis()
            // A rise in the completed count since the previous emission marks a finished file. For
            // small files, the integer expression parses as ((currentProgress * 100) / totalFiles)
            // % 5. For example, 7 of 20 gives 35 and updates, 6 of 20 gives 30 and also updates,
            // and 0 completed always updates.
            val shouldUpdate = if (progress.completedFiles > previousUploadedFiles) {
                // File completion - always update
                true
            } else {
                // Dynamic notification threshold based on file size
                if (worker.currentFileSize >= worker.LARGE_FILE_THRESHOLD) {
                    // Large file: Check both progress threshold AND timing
                    val progressThreshold = abs(worker.fileProgress - worker.lastNotificationFileProgress) >= worker.NOTIFICATION_PROGRESS_THRESHOLD
                    // Large files update only when both conditions hold: progress has moved by at
                    // least the threshold since the last notification, and the interval has
                    // elapsed.
                    val timeThreshold = (currentTime - worker.lastNotificationUpdateTime) >= worker.NOTIFICATION_UPDATE_INTERVAL_MS
                    progressThreshold && timeThreshold
                } else {
                    // Small file: every 5 files or every 5% of overall progress
                    (worker.currentProgress % 5 == 0) || (worker.currentProgress * 100) / worker.totalFiles % 5 == 0
                }
            }

            if (shouldUpdate) {
                // Create foreground info from the current processing state
                val foregroundInfo = worker.createForegroundInfo(
                    backupType,
                    worker.currentProgress,
                    worker.totalFiles
                )
                // The notification is rebuilt from the counts written above, not from the raw
                // snapshot.
                worker.setForeground(foregroundInfo)

                // Track last notification update values for dynamic threshold
                worker.lastNotificationUpdateTime = currentTime
                // The time and file progress stored here become the baseline for the next
                // large-file throttle check.
                worker.lastNotificationFileProgress = worker.fileProgress
            }
        }

    }
}
