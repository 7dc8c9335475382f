/*
 * Runs a backup as a coroutine worker. doWork sets up the foreground notification, the time quota
 * and a wake lock. performBackup then scans through ScanResultsCollector and uploads through
 * uploadPendingFiles, where a network watch and a progress monitor run beside the upload in one
 * coroutine scope. Every outcome becomes a BackupResult, which handleResult maps to job tracker
 * calls, event bus events, checkpoints, retries and WorkManager output, and the finally block in
 * doWork releases what it acquired. The progress fields are shared mutable state: the scan and
 * upload helpers that receive this worker write them, and they are read back for checkpoints,
 * notifications and progress data.
 */
package com.obrono.gcloudbackup.worker

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.Data
import androidx.work.ForegroundInfo
import androidx.work.WorkerParameters
import androidx.work.workDataOf
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.checkpoint.BackupCheckpoint
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.checkpoint.CheckpointPhase
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader
import com.obrono.gcloudbackup.data.remote.upload.UploadResult
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.domain.model.MediaScanResult
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.usecase.device.CheckPendingSpecialFilesUseCase
import com.obrono.gcloudbackup.domain.usecase.device.UpdateLastUploadDateUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.scanner.CancelScannerUseCase
import com.obrono.gcloudbackup.domain.usecase.scanner.ScanAndUploadUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor
import com.obrono.gcloudbackup.power.EnhancedWakeLockManager
import com.obrono.gcloudbackup.receiver.BackupCancellationReceiver
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.PermissionAwareFileCleanup
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import java.util.concurrent.atomic.AtomicBoolean
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.async
import kotlinx.coroutines.coroutineScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.filterNotNull
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Fallback when backup_type is missing; it then also names the wake lock tag, the notification
 * subtext and the checkpoint key.
 */
private const val BACKUP_TYPE_UNKNOWN = "unknown"

/**
 * Runs one backup: checks the backup conditions, scans the selected data for new files (skipped
 * when resuming a checkpoint at the upload phase), then uploads the pending files while their
 * progress is published to WorkManager, the job tracker, the event bus and the foreground
 * notification. Connectivity is watched during the upload; an interruption saves a checkpoint
 * that the next run resumes from, and a retryable failure schedules a retry with backoff.
 *
 * Input: backup_type, job_id, is_chained, resume_from_checkpoint, bypass_wifi_check,
 * triggered_by_alarm, retry_count. Output: files_uploaded on success (read by the final sync of
 * a chain), error_message / error_code / is_retryable / error_type on failure (read by
 * BackupChainObserver).
 */
@HiltWorker
class BackupWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val scanAndUploadUseCase: ScanAndUploadUseCase,
    private val cancelScannerUseCase: CancelScannerUseCase,
    internal val chunkedFileUploader: ChunkedFileUploader,
    private val checkpointManager: BackupCheckpointManager,
    internal val wakeLockManager: EnhancedWakeLockManager,
    private val serviceTimeMonitor: ServiceTimeMonitor,
    internal val backupEventBus: BackupEventBus,
    internal val getPreferenceUseCase: GetPreferenceUseCase,
    internal val networkConnectivityManager: NetworkConnectivityManager,
    internal val hybridBackupScheduler: HybridBackupScheduler,
    private val updateLastUploadDateUseCase: UpdateLastUploadDateUseCase,
    private val checkPendingSpecialFilesUseCase: CheckPendingSpecialFilesUseCase,
    private val fileRepository: FileRepository,
    @Suppress("unused")
    private val getUserFilesUseCase: GetUserFilesUseCase,
    internal val backupValidationHelper: BackupValidationHelper,
    internal val jobTracker: BackupJobTracker,
    private val accountErrorManager: AccountErrorManager,
    private val permissionAwareFileCleanup: PermissionAwareFileCleanup,
) : CoroutineWorker(appContext, workerParams) {

    /**
     * State shared by all instances in the process, so a stop can be requested without holding the
     * worker; it tracks a single uploader, the last one registered.
     */
    companion object {
        /** BackupServiceManager clears this id as the BackupWorker notification. */
        private const val NOTIFICATION_ID = 1
        /**
         * Notification channel id; createNotificationChannel creates the channel each time
         * foreground info is built, before the builder refers to it.
         */
        private const val CHANNEL_ID = "backup_channel"
        /**
         * Passed to both onServiceStart and onServiceStop, so the two calls pair up in the service
         * time monitor.
         */
        private const val SERVICE_NAME = "BackupWorker"

        /**
         * With 3 attempts and 5 s between them, validateWiFiWithRetry checks four times over about
         * 15 s before giving up.
         */
        private const val WIFI_VALIDATION_ATTEMPTS = 3
        private const val WIFI_VALIDATION_DELAY_MS = 5_000L
        /**
         * Recovery polls every 2 s for up to 30 s, so waitForNetworkRecovery checks about 15
         * times, plus a final check after the deadline.
         */
        private const val NETWORK_RECOVERY_TIMEOUT_MS = 30_000L
        private const val NETWORK_RECOVERY_POLL_MS = 2_000L

        /**
         * Reset to false at the start of every doWork, so a stop requested for an earlier run does
         * not end the next one; a request made before a run starts is cleared as well.
         */
        private val stopRequested = AtomicBoolean(false)

        /**
         * Volatile because requestStop may run on a different thread from the upload. It is null
         * outside an upload, since performBackup sets it just before uploading and doWork clears
         * it in finally.
         */
        @Volatile
        private var activeUploader: ChunkedFileUploader? = null

        /** True once a graceful stop was requested for the running backup. */
        fun shouldStop(): Boolean = stopRequested.get()

        /** Remembers the uploader of the running backup, so that a stop can cancel its upload. */
        fun registerUploader(uploader: ChunkedFileUploader) {
            activeUploader = uploader
        }

        /** Asks the running backup to stop after the current step, cancelling its upload. */
        fun requestStop() {
            // The flag is set before the upload is cancelled. Code that reacts to the cancelled
            // upload, such as the CancellationException handler in doWork, then already sees
            // shouldStop() as true and reports a graceful stop instead of a network loss.
            stopRequested.set(true)
            activeUploader?.cancelUpload()
        }
    }

    // Notification thresholds used by MonitorJobCollector
    internal val LARGE_FILE_THRESHOLD = 10L * 1024 * 1024
    internal val NOTIFICATION_PROGRESS_THRESHOLD = 5
    internal val NOTIFICATION_UPDATE_INTERVAL_MS = 2_000L

    // Progress state, written by the scan and upload collectors
    internal var scanResults: Map<String, MediaScanResult> = emptyMap()
    /**
     * Shown in the notification and in the progress data; set to a placeholder just before the
     * upload begins.
     */
    internal var currentFileName: String = ""
    internal var currentProgress = 0
    /**
     * Comes from the scan or, when resuming at the upload phase, from the checkpoint; it is the
     * denominator of total_progress.
     */
    internal var totalFiles = 0
    /**
     * Restored from an upload-phase checkpoint and saved in every checkpoint; it is also reported
     * as the file count when the quota runs out or the upload pauses.
     */
    internal var uploadedFiles = 0
    internal var fileProgress = 0
    internal var currentFileSize = 0L
    internal var currentFileUploadedBytes = 0L
    internal var additionalFilesCount = 0
    internal var pausedUploadCount = 0
    internal var isConcurrentMode = false
    internal var isScaleDownMode = false
    internal var uploadSize = 0L
    internal var totalSize = 0L
    internal var lastNotificationUpdateTime = 0L
    internal var lastNotificationFileProgress = 0

    /**
     * Volatile since it is read outside the worker coroutine; true only between the start of
     * doWork and its finally block.
     */
    @Volatile
    internal var isRunning = false

    /**
     * Starts at SCAN and switches to UPLOAD just before the first upload checkpoint, so any
     * checkpoint saved during the upload lets the next run skip the scan.
     */
    private var currentPhase = CheckpointPhase.SCAN

    /**
     * Set when the upload pauses, so handleResult keeps the checkpoint instead of clearing it on
     * the resulting Success.
     */
    private var uploadPaused = false

    /**
     * Used only to create the notification channel.
     */
    private val notificationManager =
        appContext.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

    /**
     * WorkManager may ask for this before doWork runs, so it shows the preparing text with an
     * indeterminate bar (total 0).
     */
    override suspend fun getForegroundInfo(): ForegroundInfo =
        createForegroundInfo(inputData.getString("backup_type") ?: BACKUP_TYPE_UNKNOWN, 0, 0)

    /**
     * The wake lock and time monitor are started before any work. The finally block releases the
     * wake lock and stops the monitor on every exit path, including a rethrown cancellation.
     */
    override suspend fun doWork(): Result {
        val backupType = inputData.getString("backup_type") ?: BACKUP_TYPE_UNKNOWN
        val jobId = inputData.getString("job_id")
        val bypassWifiCheck = inputData.getBoolean("bypass_wifi_check", false)
        val resumeFromCheckpoint = inputData.getBoolean("resume_from_checkpoint", false)
        val triggeredByAlarm = inputData.getBoolean("triggered_by_alarm", false)
        // The same tag is used to acquire and to release the lock, so a missing backup_type gives
        // BackupWorker::unknown for both.
        val wakeLockTag = "BackupWorker::$backupType"

        Timber.d("BackupWorker: Starting $backupType backup (jobId=$jobId, resume=$resumeFromCheckpoint, bypassWifi=$bypassWifiCheck)")
        stopRequested.set(false)
        isRunning = true
        try {
            try {
                setForeground(createForegroundInfo(backupType, 0, 0))
            } catch (e: IllegalStateException) {
                // Also covers ForegroundServiceStartNotAllowedException (Android 12+)
                Timber.w("BackupWorker: Could not start foreground service: ${e.message}. Continuing in background mode.")
            }
            serviceTimeMonitor.onServiceStart(SERVICE_NAME, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
            wakeLockManager.acquireBackupWakeLock(wakeLockTag)
            startWakeLockRenewal(backupType)

            // The daily alarm is set again first, so a failing run does not end the schedule
            if (triggeredByAlarm) {
                scheduleNextAlarm()
            }

            // A non-null error means the conditions are not met. The run then ends as a failure
            // without saving a checkpoint or scheduling a retry here.
            backupValidationHelper.validateBackupConditions(bypassWifiCheck)?.let { error ->
                Timber.w("BackupWorker: Backup conditions not met: ${error.message}")
                jobId?.let { jobTracker.failJob(it, error.toJobError()) }
                backupEventBus.emit(BackupEvent.UploadFailed(error))
                return Result.failure(error.toOutputData())
            }

            // Without resume_from_checkpoint, any saved checkpoint is ignored and the backup
            // starts with a scan.
            val checkpoint = if (resumeFromCheckpoint) checkpointManager.loadCheckpoint(backupType) else null
            backupEventBus.emit(BackupEvent.BackupStarted(backupType, checkpoint != null))

            // With no foreground time left, the scan and upload are skipped entirely; handleResult
            // then saves a checkpoint and reports success.
            val result = if (serviceTimeMonitor.getRemainingTime() <= 0L) {
                BackupResult.QuotaExhausted
            } else {
                if (serviceTimeMonitor.isApproachingQuota()) {
                    backupEventBus.emit(BackupEvent.QuotaApproaching(serviceTimeMonitor.getRemainingTime()))
                    serviceTimeMonitor.showQuotaApproachingNotification()
                }
                performBackup(checkpoint, jobId, bypassWifiCheck, backupType)
            }
            return handleResult(result, jobId, backupType)
        } catch (e: CancellationException) {
            // isStopped separates a WorkManager stop from cancellations raised inside this run.
            // The exception is rethrown so the worker coroutine finishes as cancelled.
            if (isStopped) {
                // Stopped by WorkManager (user stop, constraints no longer met): resume later
                Timber.d("BackupWorker: Backup stopped, saving checkpoint")
                saveCheckpoint(backupType)
                backupEventBus.emit(BackupEvent.BackupCancelled("Backup cancelled"))
                throw e
            }
            // handleResult turns this into cancelJob and an output whose error_code is
            // USER_CANCELLED.
            if (shouldStop()) {
                // The upload monitor cancelled the upload for a graceful stop
                return handleResult(
                    BackupResult.Failure(
                        ErrorInfo(type = ErrorType.CANCELLED, message = "Backup stopped gracefully by user", isRetryable = false)
                    ),
                    jobId,
                    backupType
                )
            }
            // Our own scope was cancelled by the network watch, which saved a checkpoint already
            return handleResult(BackupResult.NetworkLost, jobId, backupType)
        } catch (e: Exception) {
            Timber.e(e, "BackupWorker: Backup failed with exception")
            // Any other exception saves a checkpoint so a later resumed run can continue; the
            // failure output carries the BACKUP_INTERRUPTED type.
            saveCheckpoint(backupType)
            val error = ErrorInfo(
                type = ErrorType.BACKUP_INTERRUPTED,
                message = e.message ?: "Backup failed",
                isRetryable = true
            )
            jobId?.let { jobTracker.failJob(it, error.toJobError()) }
            backupEventBus.emit(BackupEvent.UploadFailed(error))
            return Result.failure(error.toOutputData())
        } finally {
            // Runs on every path; once activeUploader is cleared, a later requestStop only sets
            // the flag.
            isRunning = false
            activeUploader = null
            wakeLockManager.releaseWakeLock(wakeLockTag)
            serviceTimeMonitor.onServiceStop(SERVICE_NAME)
        }
    }

    /**
     * Scan (unless resuming at the upload phase), then upload.
     */
    private suspend fun performBackup(
        checkpoint: BackupCheckpoint?,
        jobId: String?,
        bypassWifiCheck: Boolean,
        backupType: String
    ): BackupResult {
        // A loaded checkpoint counts as new data. A resumed run therefore never ends early at the
        // pending-file check below and always goes on to the upload.
        var hasNewData = checkpoint != null
        // An upload-phase checkpoint restores the counts and skips the scan; a scan-phase
        // checkpoint, or none, leads to a fresh scan.
        if (checkpoint?.phase == CheckpointPhase.UPLOAD) {
            totalFiles = checkpoint.totalFiles
            uploadedFiles = checkpoint.completedFiles
        } else {
            currentPhase = CheckpointPhase.SCAN
            jobId?.let { jobTracker.updatePhase(it, BackupJobTracker.JobPhase.SCANNING) }
            backupEventBus.emit(BackupEvent.ScanStarted)
            val scanResult = performScan()
            // A scan failure is retryable, so handleResult saves a checkpoint and schedules a
            // retry.
            if (!scanResult.success) {
                val error = ErrorInfo(type = ErrorType.SCAN_ERROR, message = "Failed to scan files", isRetryable = true)
                backupEventBus.emit(BackupEvent.ScanFailed(error))
                return BackupResult.Failure(error)
            }
            // A stop during the scan ends the run before any upload. The CANCELLED type makes
            // handleResult cancel the job rather than fail it.
            if (shouldStop() || isStopped) {
                cancelScannerUseCase()
                backupEventBus.emit(BackupEvent.ScanCancelled("Backup stopped during scan"))
                return BackupResult.Failure(
                    ErrorInfo(type = ErrorType.CANCELLED, message = "Backup stopped gracefully by user", isRetryable = false)
                )
            }
            totalFiles = scanResult.totalFiles
            // Stays true for a resumed run and otherwise follows what the scan found.
            hasNewData = hasNewData || scanResult.hasNewData
            backupEventBus.emit(BackupEvent.ScanCompleted(scanResult.totalFiles))

            // Data types whose permission was revoked keep no pending files
            val deniedTypes = scanResults.filterValues { it.isPermissionError }.keys.toList()
            if (deniedTypes.isNotEmpty()) {
                permissionAwareFileCleanup.cleanupPendingFilesWithoutPermissions(deniedTypes)
            }
        }

        val pendingFiles = fileRepository.getPendingFilesCount()
        val pendingSpecialFiles = checkPendingSpecialFilesUseCase()
        // The run only stops here when the scan found no new data and no pending or special files
        // wait. Success(0) then clears the checkpoint and moves the job to final sync without
        // updating the last upload date.
        if (!hasNewData && pendingFiles == 0 && pendingSpecialFiles == 0) {
            Timber.d("BackupWorker: No new data to backup")
            return BackupResult.Success(0)
        }

        // The phase is switched before saving, so an interruption from here on resumes straight
        // into the upload.
        currentPhase = CheckpointPhase.UPLOAD
        saveCheckpoint(backupType)
        currentFileName = "Starting upload..."
        // When resuming, uploadedFiles is the restored count; for example, 3 of 12 gives
        // total_progress 25.
        setProgress(progressData("uploading", uploadedFiles))
        jobId?.let { jobTracker.updatePhase(it, BackupJobTracker.JobPhase.UPLOADING, "Uploading files...") }
        backupEventBus.emit(BackupEvent.UploadStarted)
        // Registered before the upload starts, so that requestStop can cancel it.
        registerUploader(chunkedFileUploader)

        // A NETWORK_ERROR failure becomes NetworkLost, which saves a checkpoint and schedules a
        // retry; other failures go through the generic Failure handling.
        return when (val uploadResult = uploadPendingFiles(jobId, bypassWifiCheck, backupType)) {
            is UploadResult.Success -> BackupResult.Success(uploadResult.data)
            is UploadResult.Paused -> {
                Timber.d("BackupWorker: Upload paused at chunk ${uploadResult.atChunk}/${uploadResult.totalChunks} - will resume later")
                // Saving here and setting uploadPaused makes the Success below keep this
                // checkpoint for the next run.
                saveCheckpoint(backupType)
                uploadPaused = true
                BackupResult.Success(uploadedFiles)
            }
            is UploadResult.Failure ->
                if (uploadResult.errorInfo.type == ErrorType.NETWORK_ERROR) BackupResult.NetworkLost
                else BackupResult.Failure(uploadResult.errorInfo)
        }
    }

    /**
     * Collects the scan results; ScanResultsCollector publishes the scanning progress.
     */
    private suspend fun performScan(): ScanResult {
        // Mutable holders that ScanResultsCollector fills while collecting; their values are read
        // once the flow completes.
        val scanCancelled = Ref.BooleanRef()
        val totalFileCount = Ref.IntRef()
        val hasAnyNewData = Ref.BooleanRef()
        return try {
            // filterNotNull drops null emissions before the collector sees them.
            scanAndUploadUseCase().filterNotNull()
                .collect(ScanResultsCollector(this, scanCancelled, totalFileCount, hasAnyNewData))
            ScanResult(success = true, totalFiles = totalFileCount.element, hasNewData = hasAnyNewData.element)
        } catch (e: CancellationException) {
            // Cancellation is rethrown so it is not turned into a scan failure, which would
            // schedule a retry.
            throw e
        } catch (e: Exception) {
            Timber.e(e, "BackupWorker: Scan failed")
            ScanResult(success = false, totalFiles = 0)
        }
    }

    /**
     * Uploads the pending files while the network and the upload progress are watched. The
     * network watch cancels this scope when the connection is lost for good.
     */
    private suspend fun uploadPendingFiles(
        jobId: String?,
        bypassWifiCheck: Boolean,
        backupType: String
    ): UploadResult<Int> = coroutineScope {
        // The scope itself is handed to the network watch, so the watch can cancel the upload
        // together with its sibling jobs.
        val backupScope = this
        val networkJob = launch { monitorNetworkForBackup(this@BackupWorker, bypassWifiCheck, backupType, jobId, backupScope) }
        // The upload runs as a Deferred so the progress monitor can follow it and this scope can
        // return its result.
        val uploadDeferred = async { uploadPendingFilesForJob(this@BackupWorker, this, jobId, bypassWifiCheck) }
        val monitorJob = launch { MonitorJobBlock(this@BackupWorker, jobId, uploadDeferred, backupType)(this) }
        // coroutineScope waits for all of its children. The monitor and network jobs are therefore
        // cancelled once the upload ends, or the call would not return while they still ran; if
        // the upload throws, the scope cancels them as well.
        try {
            uploadDeferred.await()
        } finally {
            monitorJob.cancel()
            networkJob.cancel()
        }
    }

    /**
     * Maps each outcome to tracker calls, events and the WorkManager result; only Success and
     * QuotaExhausted return Result.success.
     */
    private suspend fun handleResult(result: BackupResult, jobId: String?, backupType: String): Result {
        return when (result) {
            is BackupResult.Success -> {
                Timber.d("BackupWorker: Backup completed (${result.filesUploaded} files uploaded)")
                if (!uploadPaused) checkpointManager.clearCheckpoint(backupType)
                // Account errors of these three types are cleared after a successful run; errors
                // of other types stay.
                accountErrorManager.getCurrentError()?.let { error ->
                    if (error.type in listOf(ErrorType.DEVICE_NOT_BACKUP, ErrorType.UPGRADE_YOUR_ACCOUNT, ErrorType.QUOTA_EXCEEDED)) {
                        accountErrorManager.clearAccountError()
                    }
                }
                // Only a run that uploaded files updates the last upload date.
                if (result.filesUploaded > 0) {
                    updateLastUploadDate()
                }
                backupEventBus.emit(BackupEvent.UploadCompleted(result.filesUploaded))
                backupEventBus.emit(BackupEvent.BackupCompleted(backupType, result.filesUploaded))
                jobId?.let { jobTracker.transitionToNextPhase(it, BackupJobTracker.JobPhase.FINAL_SYNC) }
                Result.success(workDataOf("files_uploaded" to result.filesUploaded))
            }
            // Reported as a successful job with the files uploaded so far; the saved checkpoint
            // lets a later run go on.
            BackupResult.QuotaExhausted -> {
                Timber.w("BackupWorker: Daily foreground service time used up, resuming later")
                saveCheckpoint(backupType)
                serviceTimeMonitor.showTimeoutNotification()
                jobId?.let { jobTracker.completeJob(it, success = true, filesUploaded = uploadedFiles) }
                Result.success(workDataOf("files_uploaded" to uploadedFiles))
            }
            BackupResult.NetworkLost -> {
                Timber.w("BackupWorker: Network lost during backup")
                // The network watch may already have saved a checkpoint; saving again stores the
                // current counts.
                saveCheckpoint(backupType)
                scheduleRetryWithBackoff(backupType)
                val error = ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = "Network connection lost during backup",
                    isRetryable = true
                )
                jobId?.let { jobTracker.failJob(it, error.toJobError()) }
                backupEventBus.emit(BackupEvent.UploadFailed(error))
                // With no error code, error_code becomes NETWORK_ERROR. BackupChainObserver does
                // not count that as a cancellation and reports it as a failure.
                Result.failure(error.toOutputData())
            }
            is BackupResult.Failure -> {
                val error = result.errorInfo
                Timber.w("BackupWorker: Backup failed: ${error.type} ${error.message}")
                // A cancellation returns early, with no checkpoint and no retry, and the job is
                // cancelled rather than failed. The USER_CANCELLED code makes BackupChainObserver
                // move the job to idle without an error.
                if (error.type == ErrorType.CANCELLED) {
                    backupEventBus.emit(BackupEvent.BackupCancelled(error.message))
                    jobId?.let { jobTracker.cancelJob(it, error.message) }
                    return Result.failure(error.toOutputData("USER_CANCELLED"))
                }
                // These types also raise the account error flag, which a later successful run
                // clears.
                if (error.type in listOf(ErrorType.DEVICE_NOT_BACKUP, ErrorType.UPGRADE_YOUR_ACCOUNT, ErrorType.QUOTA_EXCEEDED)) {
                    accountErrorManager.setAccountError(true, error)
                }
                // Only retryable failures keep their progress and schedule another attempt.
                if (error.isRetryable) {
                    saveCheckpoint(backupType)
                    scheduleRetryWithBackoff(backupType)
                }
                jobId?.let { jobTracker.failJob(it, error.toJobError()) }
                backupEventBus.emit(BackupEvent.UploadFailed(error))
                Result.failure(error.toOutputData())
            }
        }
    }

    /**
     * Errors here are only logged and never fail the backup; cancellation is rethrown.
     */
    private suspend fun updateLastUploadDate() {
        try {
            updateLastUploadDateUseCase().collect { state ->
                if (state is RequestState.Success) {
                    backupEventBus.emit(BackupEvent.LastUploadDateUpdated)
                }
            }
        } catch (e: CancellationException) {
            throw e
        } catch (e: Exception) {
            Timber.e(e, "BackupWorker: Failed to update last upload date")
        }
    }

    /**
     * Saves the current phase and progress, so that a later run with resume_from_checkpoint
     * continues from here.
     */
    internal suspend fun saveCheckpoint(backupType: String) {
        // The checkpoint records the phase and the file counts; performBackup restores totalFiles
        // and uploadedFiles from it when the phase is UPLOAD.
        checkpointManager.saveCheckpoint(
            backupType,
            BackupCheckpoint(
                phase = currentPhase,
                lastFileId = 0L,
                lastChunkOffset = 0L,
                totalFiles = totalFiles,
                completedFiles = uploadedFiles,
                timestamp = System.currentTimeMillis()
            )
        )
    }

    /**
     * With Wi-Fi-only on, gives the Wi-Fi connection a few chances to come back.
     */
    internal suspend fun validateWiFiWithRetry(): Boolean {
        repeat(WIFI_VALIDATION_ATTEMPTS) { attempt ->
            if (networkConnectivityManager.isCurrentlyConnected() && networkConnectivityManager.isConnectedToWifi()) {
                return true
            }
            Timber.d("BackupWorker: WiFi not available (attempt ${attempt + 1}/$WIFI_VALIDATION_ATTEMPTS)")
            delay(WIFI_VALIDATION_DELAY_MS)
        }
        // This last check runs after the final delay, so Wi-Fi that returns during the last wait
        // still counts.
        return networkConnectivityManager.isCurrentlyConnected() && networkConnectivityManager.isConnectedToWifi()
    }

    /**
     * Waits a short while for any connection to come back.
     */
    internal suspend fun waitForNetworkRecovery(): Boolean {
        val deadline = System.currentTimeMillis() + NETWORK_RECOVERY_TIMEOUT_MS
        while (System.currentTimeMillis() < deadline) {
            if (networkConnectivityManager.isCurrentlyConnected()) return true
            delay(NETWORK_RECOVERY_POLL_MS)
        }
        // A final check after the deadline, so a connection that returns during the last delay is
        // not missed.
        return networkConnectivityManager.isCurrentlyConnected()
    }

    internal fun createForegroundInfo(backupType: String, current: Int, total: Int): ForegroundInfo {
        createNotificationChannel()
        // The text is chosen by what is known: the file count with the current name, then the
        // count alone, then the preparing text when total is 0.
        val text = when {
            total > 0 && currentFileName.isNotEmpty() ->
                applicationContext.getString(R.string.notification_backup_progress_files, current, total, currentFileName)
            total > 0 -> applicationContext.getString(R.string.notification_backup_progress_count, current, total)
            else -> applicationContext.getString(R.string.notification_backup_preparing)
        }
        // The cancel action stops this backup through BackupCancellationReceiver
        val cancelIntent = Intent(applicationContext, BackupCancellationReceiver::class.java).apply {
            action = BackupCancellationReceiver.ACTION_CANCEL_CURRENT_BACKUP
            // The worker id lets the receiver identify which work to stop.
            putExtra(BackupCancellationReceiver.EXTRA_WORK_NAME, id.toString())
        }
        // Using request code NOTIFICATION_ID with FLAG_UPDATE_CURRENT reuses one PendingIntent and
        // refreshes its extras on each update. An explicit mutability flag is required from
        // Android 12.
        val cancelPendingIntent = PendingIntent.getBroadcast(
            applicationContext,
            NOTIFICATION_ID,
            cancelIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        // The progress bar is indeterminate while total is 0 or less, and the ongoing flag keeps
        // the notification from being swiped away.
        val notification = NotificationCompat.Builder(applicationContext, CHANNEL_ID)
            .setContentTitle(applicationContext.getString(R.string.notification_backup_title))
            .setContentText(text)
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setProgress(total, current, total <= 0)
            .setOngoing(true)
            .setSubText(backupType)
            .addAction(0, applicationContext.getString(R.string.notification_action_cancel_backup), cancelPendingIntent)
            .build()
        // From Android 14 the foreground service type must be given; data sync matches the type
        // passed to serviceTimeMonitor.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.UPSIDE_DOWN_CAKE) {
            ForegroundInfo(NOTIFICATION_ID, notification, ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC)
        } else {
            ForegroundInfo(NOTIFICATION_ID, notification)
        }
    }

    private fun createNotificationChannel() {
        // Creating a channel that already exists only updates its name, so this runs on every
        // build; low importance keeps the notification silent.
        val channel = NotificationChannel(
            CHANNEL_ID,
            applicationContext.getString(R.string.notification_channel_backup),
            NotificationManager.IMPORTANCE_LOW
        )
        notificationManager.createNotificationChannel(channel)
    }

    /** For example 1536 gives "1.5 KB". */
    internal fun formatFileSize(bytes: Long): String = when {
        // For example, 5,242,880 bytes gives 5.0 MB. String.format uses the default locale, so the
        // decimal separator may be a comma.
        bytes >= 1024L * 1024 * 1024 -> String.format("%.1f GB", bytes / (1024.0 * 1024 * 1024))
        bytes >= 1024L * 1024 -> String.format("%.1f MB", bytes / (1024.0 * 1024))
        bytes >= 1024L -> String.format("%.1f KB", bytes / 1024.0)
        else -> "$bytes B"
    }

    /**
     * file_progress is always 0 here; total_progress is an integer percentage that stays 0 while
     * totalFiles is 0.
     */
    private fun progressData(status: String, uploaded: Int): Data = Data.Builder()
        .putString("operation_status", status)
        .putString("current_file", currentFileName)
        .putInt("uploaded_files", uploaded)
        .putInt("total_files", totalFiles)
        .putInt("file_progress", 0)
        .putInt("total_progress", if (totalFiles > 0) uploaded * 100 / totalFiles else 0)
        .build()

    /**
     * Converts to the tracker's error type, using the ErrorType name as errorType.
     */
    private fun ErrorInfo.toJobError() = BackupJobTracker.ErrorInfo(
        message = message,
        isRetryable = isRetryable,
        errorCode = errorCode?.toString(),
        errorType = type.name
    )

    /**
     * A given code overrides the stored one; otherwise the error's code, or else its type name, is
     * written. error_type turns UPGRADE_YOUR_ACCOUNT into ACCOUNT_EXPIRED, which
     * BackupChainObserver maps to its UPGRADE_YOUR_ACCOUNT dialog action; QUOTA_EXCEEDED and
     * NETWORK_ERROR keep their names and map to the actions of the same name.
     */
    private fun ErrorInfo.toOutputData(code: String? = null): Data = workDataOf(
        "error_message" to message,
        "error_code" to (code ?: errorCode?.toString() ?: type.name),
        "is_retryable" to isRetryable,
        "error_type" to if (type == ErrorType.UPGRADE_YOUR_ACCOUNT) "ACCOUNT_EXPIRED" else type.name // BackupChainObserver's name
    )
}
