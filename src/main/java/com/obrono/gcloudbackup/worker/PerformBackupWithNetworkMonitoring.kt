/*
 * Runs a backup's scan and upload stages on the IO dispatcher as an extension of BackupWorker,
 * watching for cancellation and lost connectivity while files upload. A background network monitor
 * starts first. Then the scan sets the worker's totalFiles, unless the run resumes at the UPLOAD
 * checkpoint phase. A cancellation gate runs before any upload work starts. The upload runs in an
 * async child while a second child polls once a second and cancels it on tracker cancellation,
 * disconnection or disallowed cellular use. The uploader's result, or the CancellationException
 * that cancelling it causes, becomes a BackupResult, and network errors are reported as
 * NetworkLost.
 */
package com.obrono.gcloudbackup.worker

import androidx.work.Data
import com.obrono.gcloudbackup.checkpoint.BackupCheckpoint
import com.obrono.gcloudbackup.checkpoint.CheckpointPhase
import com.obrono.gcloudbackup.data.remote.upload.UploadResult
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import java.util.concurrent.CancellationException
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.isActive
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * A null checkpoint means a fresh run that scans first. backupType is compared with "manual"
 * ignoring case, and only non-manual runs send the cellular stop event.
 */
internal suspend fun BackupWorker.performBackupWithNetworkMonitoring(
    checkpoint: BackupCheckpoint? = null,
    jobId: String? = null,
    bypassWifiCheck: Boolean = false,
    backupType: String = "manual"
): BackupResult = withContext(Dispatchers.IO) {
    Timber.d("BackupWorker: DEBUG - Inside withContext(Dispatchers.IO)")
    try {
        Timber.d("BackupWorker: DEBUG - Setting up network monitoring job")
        // The monitor runs as a child of this withContext scope and, on the path that reaches an
        // upload result, is cancelled right after the upload settles.
        val networkMonitorJob = launch {
            networkMonitor(bypassWifiCheck, backupType, jobId)
        }

        // Skip scanning if resuming from upload phase
        if (checkpoint?.phase != CheckpointPhase.UPLOAD) {
            // Scan phase - accurate file counting
            val scanResult = performScan(checkpoint, jobId)
            // A failed scan returns a retryable SCAN_ERROR before the tracker phase, progress or
            // uploader are touched.
            if (!scanResult.success) {
                return@withContext BackupResult.Failure(
                    ErrorInfo(
                        type = ErrorType.SCAN_ERROR,
                        userMessage = "Failed to scan files",
                        isRetryable = true
                    )
                )
            }
            // totalFiles is only refreshed here, so a resume from the UPLOAD phase keeps whatever
            // value the worker already holds for the percentage below.
            totalFiles = scanResult.totalFiles
        }

        // Check if job was cancelled before starting upload
        val isJobCancelled = jobId?.let { !jobTracker.isJobActive(it) } ?: false
        // Any one of four stop signals ends the run before upload. The when below picks the reason
        // by priority, so a tracker cancellation is named even if the worker was also stopped.
        if (!isActive || isStopped || BackupWorker.shouldStop() || isJobCancelled) {
            val cancelReason = when {
                isJobCancelled -> "Backup cancelled via job tracker"
                BackupWorker.shouldStop() -> "Backup stopped gracefully by user"
                isStopped -> "Backup cancelled by user"
                else -> "Backup cancelled"
            }
            // cancelJob is called only when the tracker still reports the job active, so a job it
            // already cancelled is not cancelled a second time.
            jobId?.let { if (!isJobCancelled) jobTracker.cancelJob(it, cancelReason) }
            return@withContext BackupResult.Failure(
                ErrorInfo(
                    type = ErrorType.CANCELLED,
                    userMessage = cancelReason,
                    isRetryable = false
                )
            )
        }

        // Progress resumes from the checkpoint's completed count, or from 0 on a fresh run.
        val uploadedCount = checkpoint?.completedFiles ?: 0

        // Upload phase
        currentOperationStatus = "uploading"
        // The initial percentage uses integer division, for example 30 of 120 files gives 3000 /
        // 120 = 25. A totalFiles of 0 reports 0 instead of dividing by zero.
        currentFileName = "Starting upload..."
        
        // Report initial upload status
        setProgress(
            Data.Builder()
                .putString("operation_status", "uploading")
                .putString("current_file", currentFileName)
                .putInt("uploaded_files", uploadedCount)
                .putInt("total_files", totalFiles)
                .putInt("file_progress", 0)
                .putInt("total_progress", if (totalFiles > 0) (uploadedCount * 100 / totalFiles) else 0)
                .build()
        )
        
        // Update job tracker for upload phase
        jobId?.let { 
            jobTracker.updatePhase(it, BackupJobTracker.JobPhase.UPLOADING, "Uploading files...")
        }

        // Emit UploadStarted event
        backupEventBus.emit(BackupEvent.UploadStarted)
        Timber.d("BackupWorker: Emitted UploadStarted event, beginning file upload")

        // Start upload asynchronously so we can monitor for cancellation
        chunkedFileUploader.also { uploader ->
            BackupWorker.registerUploader(uploader)
        }

        // The upload runs in async so the monitor below can cancel it. Operation names are mapped
        // for the UI, and unlisted names are just lowercased, so "RETRY" would become "retry".
        val uploadJob = async {
            chunkedFileUploader.uploadFiles(
                jobId = jobId,
                bypassWifiCheck = bypassWifiCheck,
                onProgress = { progress ->
                    Timber.d("BackupWorker: Progress update - ${progress.currentFile} (${progress.uploadedFiles}/${progress.totalFiles})")
                    
                    // Convert ChunkedFileUploader.UploadProgress to BackupWorker.UploadProgress
                    val workerProgress = UploadProgress(
                        operation = when (progress.operation) {
                            "SESSION" -> "initializing"
                            "UPLOADING" -> "uploading" 
                            "FINALIZING" -> "finalizing"
                            else -> progress.operation.lowercase()
                        },
                        currentFileName = progress.currentFile,
                        currentFileProgress = progress.currentFileProgress,
                        uploadedFiles = progress.uploadedFiles,
                        totalFiles = progress.totalFiles,
                        uploadedBytes = progress.uploadedBytes,
                        totalBytes = progress.totalBytes,
                        uploadSpeed = progress.uploadSpeed,
                        estimatedTimeRemaining = calculateETA(progress.uploadedFiles, progress.totalFiles, progress.uploadSpeed)
                    )
                    
                    updateProgress(workerProgress, uploadStartTime)
                }
            )
        }

        // Monitor job tracker and network connectivity for cancellation
        var networkDisconnected = false
        // Polls once a second while the upload is active and checks tracker cancellation, then
        // connectivity, then cellular policy. The first condition that trips cancels the upload
        // and ends the loop.
        val monitorJob = launch {
            while (uploadJob.isActive) {
                delay(1000) // Check every second
                
                // Check if job was cancelled
                val jobCancelled = jobId?.let { !jobTracker.isJobActive(it) } ?: false
                // The tracker already sees this job as inactive, so the job is cancelled here
                // without calling failJob.
                if (jobCancelled) {
                    Timber.d("BackupWorker: Job cancellation detected, cancelling upload operation")
                    uploadJob.cancel()
                    break
                }
                
                // Network monitoring using NetworkConnectivityManager
                if (!networkConnectivityManager.isCurrentlyConnected()) {
                    Timber.w("BackupWorker: Network disconnection detected, cancelling upload operation")
                    // The flag is read in the catch below so that this cancellation becomes a
                    // retryable NETWORK_ERROR instead of CANCELLED.
                    networkDisconnected = true
                    uploadJob.cancel()
                    
                    // Update job tracker to reflect network error
                    jobId?.let { 
                        jobTracker.failJob(it, NetworkConnectivityManager.NetworkDisconnectionException(
                            networkConnectivityManager.getCurrentNetworkState()
                        ))
                    }
                    break
                }
                
                // Check current network state for additional validation
                val networkState = networkConnectivityManager.getCurrentNetworkState()
                when (networkState) {
                    is NetworkConnectivityManager.NetworkState.Cellular -> {
                        // For non-manual backups this event is sent on every one-second tick spent
                        // on cellular, whatever the mobile data preference says.
                        if (!backupType.equals("manual", ignoreCase = true)) {
                            oneSignalManager.sendStopBackupEvent("backup_stopped_cellular")
                        }

                        // This cancellation leaves networkDisconnected false, so the catch below
                        // reports a non-retryable CANCELLED ("Backup cancelled", or "Backup
                        // stopped gracefully" if shouldStop) even though the tracker records a
                        // network failure.
                        if (!appPreferencesManager.isManualMobileDataEnabled()){
                            Timber.w("BackupWorker: Manual Mobile Data Backup not enabled, cancelling upload operation")
                            uploadJob.cancel()
                            jobId?.let {
                                jobTracker.failJob(it, NetworkConnectivityManager.NetworkDisconnectionException(
                                    networkConnectivityManager.getCurrentNetworkState()
                                ))
                            }
                            break
                        }
                    }
                    else -> {
                        // Network state is acceptable, continue
                    }
                }
            }
        }

        val uploadResult: UploadResult = try {
            // If the monitor cancels uploadJob, await throws CancellationException. On the JVM,
            // kotlinx.coroutines.CancellationException is an alias of this class, so that case is
            // turned into a NETWORK_ERROR failure after a disconnect, else a non-retryable CANCELLED
            // failure here.
            uploadJob.await()
        } catch (e: CancellationException) {
            Timber.d("BackupWorker: Upload operation was cancelled")
            val cancelReason = when {
                networkDisconnected -> "Network connection lost"
                BackupWorker.shouldStop() -> "Backup stopped gracefully"
                else -> "Backup cancelled"
            }
            UploadResult.Failure(
                ErrorInfo(
                    type = if (networkDisconnected) ErrorType.NETWORK_ERROR else ErrorType.CANCELLED,
                    userMessage = cancelReason,
                    isRetryable = networkDisconnected
                )
            )
        } finally {
            // The finally block stops the polling loop whether await returns or throws, so it
            // never outlives the upload.
            monitorJob.cancel()
        }

        networkMonitorJob.cancel()

        // Every uploader outcome maps to a BackupResult, and only the Failure branch can keep a
        // non-success error.
        when (uploadResult) {
            is UploadResult.Success -> {
                Timber.d("BackupWorker: Backup completed successfully (${uploadResult.data} files uploaded) - checking for cached errors to clear")

                // Proactive cleanup: Clear cached errors that might no longer be valid after successful backup
                val currentAccountError = accountErrorManager.getAccountErrorInfo().value
                // After a successful upload, a cached account error of one of these three types is
                // cleared. Other types, or no cached error at all, are left alone.
                if (currentAccountError?.type in listOf(
                        ErrorType.DEVICE_NOT_BACKUP,
                        ErrorType.UPGRADE_YOUR_ACCOUNT,
                        ErrorType.QUOTA_EXCEEDED
                    )
                ) {
                    Timber.d("BackupWorker: Clearing ${currentAccountError?.type} error after successful backup completion")
                    accountErrorManager.clearAccountError()
                }

                // The uploaded count from the result is narrowed with toInt for
                // BackupResult.Success.
                BackupResult.Success(uploadResult.data.toInt())
            }

            is UploadResult.Paused -> {
                // A paused upload counts as success with zero files, so this run is not reported
                // as failed.
                Timber.d("BackupWorker: Upload paused at chunk ${uploadResult.atChunk}/${uploadResult.totalChunks} - will resume later")
                // Return success with 0 files completed since backup is paused, not failed
                BackupResult.Success(0)
            }

            is UploadResult.Failure -> {
                // Every NETWORK_ERROR failure, including the one built in the catch above after a
                // disconnect, becomes NetworkLost, and its isRetryable flag is not passed on.
                if (uploadResult.errorInfo.type == ErrorType.NETWORK_ERROR) {
                    BackupResult.NetworkLost
                } else {
                    BackupResult.Failure(uploadResult.errorInfo)
                }
            }
        }
    } catch (e: CancellationException) {
        // Check if this was a network disconnection using NetworkConnectivityManager
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            // Cancellation of this whole scope becomes NetworkLost only while the device is
            // offline. Otherwise it is rethrown so normal coroutine cancellation still reaches the
            // caller.
            BackupResult.NetworkLost
        } else {
            throw e
        }
    }
}
