package com.obrono.gcloudbackup.data.remote.upload

import com.obrono.gcloudbackup.data.local.entity.UserFileEntity
import com.obrono.gcloudbackup.domain.model.FileType
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import java.util.concurrent.atomic.AtomicBoolean
import java.util.concurrent.atomic.AtomicInteger
import java.util.concurrent.atomic.AtomicLong
import java.util.concurrent.atomic.AtomicReference
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Encapsulates the upload logic for a single file with concurrency control.
 */
class FileUploadTask(
    private val uploader: ChunkedFileUploader,
    private val entity: UserFileEntity,
    private val criticalError: AtomicReference<ErrorInfo?>,
    private val bypassWifiCheck: Boolean,
    private val index: Int,
    private val firstFileStarted: AtomicBoolean,
    private val totalFilesUploaded: AtomicInteger,
    private val batchUploaded: AtomicLong,
    private val totalFilesToUpload: Int
) {

    /**
     * Execute the upload task for this file.
     * Returns the first critical error encountered, if any.
     */
    suspend fun run(): ErrorInfo? {
        // Check if upload has been cancelled
        if (uploader.isCancelled) {
            Timber.d("ChunkedFileUploader: Upload cancelled before file: ${entity.name}")
            return null
        }

        // Check if critical error already occurred
        if (criticalError.get() != null) {
            Timber.d("ChunkedFileUploader: Skipping file ${entity.name} due to critical error")
            return null
        }

        // Two gates apply: the loop below waits until the active-upload count is under the current
        // limit, then acquire() may still block on the semaphore itself.
        val uploadSemaphore = uploader.uploadSemaphore
        var shown = false
        // Check active uploads map size against the current permit limit
        // This ensures the check reflects real-time upload state
        while (true) {
            val activeCount = uploader.activeUploadMap.size
            val permits = uploader.currentSemaphorePermits
            // With active=3 and permits=3 this file keeps waiting. Once one upload leaves the map
            // (active=2), it goes on.
            if (activeCount < permits) {
                uploader.updateFileProgress(entity.id, entity.name ?: "", entity.size ?: 0L, 0L, 0)
                if (shown) {
                    Timber
                        .w("ChunkedFileUploader: ✅ File ${entity.name} proceeding - active=$activeCount, limit=$permits")
                }
                break
            }
            if (!shown) {
                Timber
                    .w("ChunkedFileUploader: ⏳ File ${entity.name} waiting - active=$activeCount, limit=$permits")
                shown = true
            }
            // Check for cancellation or critical error while waiting
            if (criticalError.get() != null) {
                Timber
                    .d("ChunkedFileUploader: Skipping file ${entity.name} due to critical error (in wait loop)")
                return null
            }
            if (uploader.shouldPauseUpload(entity.id)) {
                Timber
                    .w("ChunkedFileUploader: ⏸️ File ${entity.name} paused while waiting for concurrency slot")
                return null
            }
            if (uploader.isCancelled) return null
            // Returns inside this loop happen before acquire(), so there is no permit to release.
            // The criticalError, pause and cancel checks are repeated every 100 ms.
            delay(100)
        }

        // ✅ Acquire permit now (indicates file is ready to upload)
        uploadSemaphore.acquire()
        try {
            // Double-check cancellation and critical error AFTER acquiring permit
            // This catches cases where upload was cancelled while waiting for permit
            if (uploader.isCancelled) {
                Timber.d("ChunkedFileUploader: Upload cancelled after acquiring permit: ${entity.name}")
                return null
            }
            // Another task may have recorded a critical error while this one was blocked in
            // acquire().
            if (criticalError.get() != null) {
                return null
            }

            uploader.checkAccountAndDeviceStatus(bypassWifiCheck)
                ?.let { error ->
                    Timber
                        .w("ChunkedFileUploader: Upload stopped at file ${index + 1} - ${error.message}")
                    // Only the first critical error is kept. A later task's error never overwrites
                    // it, but this task still returns its own error.
                    criticalError.compareAndSet(null, error)
                    // This non-local return still passes through the finally block, so the permit
                    // is released.
                    return error
                }

            // Set before the permission checks, so a file skipped for its type is still recorded
            // here.
            uploader.lastProcessedFileId = entity.id

            // ✅ Resolve file type for permission checks
            val fileType = FileType.values().find { it.value == entity.fileType }
            // A fileType value with no matching FileType skips the permission checks and is
            // uploaded normally.
            if (fileType != null) {
                // Fast path: Skip if we already know this file type has permission denied
                if (uploader.permissionDeniedFileTypes.contains(fileType)) {
                    Timber
                        .d("ChunkedFileUploader: Skipping file ${entity.name} - $fileType already determined to have no permission")
                    return null
                }

                // ✅ PERMISSION-AWARE CLEANUP: If permission was revoked for this media type,
                // delete ALL similar pending files immediately
                if (uploader.permissionAwareFileCleanup.shouldSkipFileType(fileType)) {
                    Timber
                        .w("ChunkedFileUploader: Permission revoked for $fileType during upload - performing bulk cleanup")
                    // Mark this type as denied
                    uploader.permissionDeniedFileTypes.add(fileType)

                    // Bulk delete ALL similar pending files from local database
                    try {
                        uploader.fileRepository.deletePendingFilesByType(fileType.value)
                        Timber
                            .i("ChunkedFileUploader: Bulk deleted all pending $fileType files due to permission revocation")

                        // Show one-time notification to user
                        if (!uploader.hasShownPermissionNotification) {
                            // The flag is set before showing the notification, so this uploader
                            // shows at most one revocation notice.
                            uploader.hasShownPermissionNotification = true
                            uploader.showPermissionRevokedNotification(fileType)
                        }
                    } catch (e: Exception) {
                        Timber
                            .e(e, "ChunkedFileUploader: Error during bulk cleanup for $fileType")
                    }
                    // The file is skipped even when the bulk delete failed and was only logged.
                    return null // Skip this file (already bulk deleted from database)
                }
            }

            // Log when resuming a partially uploaded file
            if ((entity.lastUploadedChunkIndex ?: 0) > 0) {
                Timber
                    .d("ChunkedFileUploader: Resuming file ${entity.name} from chunk ${entity.lastUploadedChunkIndex}")
            }

            // Switch from INITIALIZING to RUNNING on the first file that actually starts uploading
            if (firstFileStarted.compareAndSet(false, true)) {
                uploader._uploadProgress.value
                    ?.let {
                        if (it.status == UploadStatus.INITIALIZING) {
                            Timber
                                .d("ChunkedFileUploader: 🔄 Starting first file upload - changing status from INITIALIZING to RUNNING")
                            uploader._uploadProgress.value = it.copy(status = UploadStatus.RUNNING)
                        }
                    }
            }
            Timber
                .d("ChunkedFileUploader: [${Thread.currentThread().name}] Starting upload for: ${entity.name}")

            when (val result = uploader.uploadFileInChunks(entity, bypassWifiCheck)) {
                is UploadResult.Success -> {
                    uploader.markFileCompleted(entity.id)

                    val uploadedCount = totalFilesUploaded.incrementAndGet()
                    Timber
                        .d("ChunkedFileUploader: File uploaded successfully: ${entity.name}, totalFilesUploaded: $uploadedCount")
                    // A null size counts as 0 bytes, the same as in updateGlobalProgress.
                    batchUploaded.addAndGet(entity.size ?: 0L)

                    Timber.d("Successfully processed file: ${entity.name}")

                    // Throttle between files
                    uploader.adaptiveThrottler.applyBatchDelay()

                    // Update global progress (files and bytes)
                    updateGlobalProgress(uploadedCount)
                }

                is UploadResult.Failure -> {
                    // Failed files are marked completed too. Only a Paused result leaves the file
                    // unmarked.
                    uploader.markFileCompleted(entity.id)
                    
                    if (result.errorInfo.shouldStopBackup) {
                        // Critical error - stop entire backup
                        val errorType = result.errorInfo.type
                        val errorMessage = result.errorInfo.message
                        Timber
                            .e("Critical error that requires stopping backup: $errorType - $errorMessage")
                        // The UI is set to FAILED even when another critical error was stored
                        // first.
                        criticalError.compareAndSet(null, result.errorInfo)
                        // Update UI to show error state for files that triggered critical error
                        uploader._uploadProgress.value = uploader._uploadProgress.value?.copy(
                            status = UploadStatus.FAILED,
                            errorMessage = result.errorInfo.message
                        )
                        return result.errorInfo
                    } else {
                        // Skip this file and continue with others
                        if (result.errorInfo.type == ErrorType.INVALID_MULTIPART_UPLOAD_ID) {
                            Timber
                                .w("File ${entity.name} failed after session retries - continuing with next file")
                        } else {
                            Timber
                                .e("Failed to upload file: ${entity.name} - ${result.errorInfo.message} - continuing")
                        }
                    }
                }

                is UploadResult.Paused -> {
                    Timber.d("ChunkedFileUploader: File ${entity.name} paused at chunk ${result.atChunk}/${result.totalChunks}")
                    // Don't mark as completed or failed
                }
            }
        } finally {
            // ✅ Release permit - file upload complete (success/failure/cancel/skip)
            // try-finally ensures release ALWAYS happens regardless of exit path
            uploadSemaphore.release()
        }
        // Skips, pauses, cancellations, successes and non-critical failures all return null. Only
        // critical errors are passed back to the caller.
        return null
    }

    /**
     * Update global upload progress with accurate byte tracking
     */
    private fun updateGlobalProgress(uploadedCount: Int) {
        // If no progress value exists yet, it stays null and nothing is counted.
        synchronized(uploader) {
            uploader._uploadProgress.value = uploader._uploadProgress.value?.let { progress ->
                progress.copy(
                    completedFiles = totalFilesUploaded.get(),
                    uploadedBytes = progress.uploadedBytes + (entity.size ?: 0L)
                )
            }
        }

        Timber
            .d("Global progress: $uploadedCount/$totalFilesToUpload files uploaded")
    }
}
