package com.obrono.gcloudbackup.tracker

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.guava.await
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Centralized tracker for managing backup jobs.
 *
 * Only one job can be active at a time; this tracker is the single source
 * of truth for backup job state.
 */
@Singleton
class BackupJobTracker @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase
) {

    // Types of backup operations
    enum class BackupType {
        SMART,
        SCHEDULED,
        USER
    }

    // Granular backup phases for clear tracking
    enum class JobPhase {
        IDLE,
        INITIAL_SYNC,
        SCANNING,
        PREPARING_BACKUP,
        UPLOADING,
        FINAL_SYNC,
        COMPLETED;

        fun getDisplayName(context: Context): String {
            return when (this) {
                IDLE -> context.getString(R.string.job_phase_idle)
                INITIAL_SYNC -> context.getString(R.string.job_phase_initial_sync)
                SCANNING -> context.getString(R.string.job_phase_scanning)
                PREPARING_BACKUP -> context.getString(R.string.job_phase_preparing_backup)
                UPLOADING -> context.getString(R.string.job_phase_uploading)
                FINAL_SYNC -> context.getString(R.string.job_phase_final_sync)
                COMPLETED -> context.getString(R.string.job_phase_completed)
            }
        }
    }

    // Job status for different states
    enum class JobStatus {
        IDLE,
        RUNNING,
        TRANSITIONING, // Transitioning between phases
        PAUSED,
        COMPLETED,
        ERROR,
        CANCELLED
    }

    // Enhanced job state with phase information and error tracking
    data class JobState(
        val jobId: String,
        val type: BackupType,
        val phase: JobPhase,
        val status: JobStatus,
        val startTime: Long,
        val message: String,
        val currentFile: String = "",
        val filesProcessed: Int = 0,
        val totalFiles: Int = 0,
        val overallProgress: Float = 0f,
        val errorInfo: ErrorInfo? = null,
        val lastUpdateTime: Long = System.currentTimeMillis()
    ) {
        /**
         * PAUSED still counts as active, so a paused job blocks new starts and keeps the watchdog
         * running.
         */
        val isActive: Boolean
            get() = status in setOf(JobStatus.RUNNING, JobStatus.TRANSITIONING, JobStatus.PAUSED)

        /**
         * This is computed on each read. It is not a stored value.
         */
        val elapsedTime: Long
            get() = System.currentTimeMillis() - startTime
    }

    // Error information for better error handling
    data class ErrorInfo(
        val message: String,
        val isRetryable: Boolean = true,
        val errorCode: String? = null,
        val errorType: String? = null
    )

    // State management
    private val _currentJob = MutableStateFlow<JobState?>(null)
    /**
     * Observers receive null after a clear, and terminal states while they are kept visible.
     */
    val currentJob: StateFlow<JobState?> = _currentJob.asStateFlow()

    private val _jobHistory = mutableListOf<JobState>()
    /**
     * Returns a snapshot copy. One job can appear several times, once at start and once for each
     * terminal update.
     */
    val jobHistory: List<JobState> get() = _jobHistory.toList()

    // Constants
    private val maxHistorySize = 10
    /**
     * Coroutines run on the main dispatcher. The WorkManager query suspends through await() and
     * does not block the main thread.
     */
    private val scope = CoroutineScope(Dispatchers.Main)

    // Watchdog: tags de ambas variantes de worker de backup.
    // Usados para decidir si el trabajo realmente sigue vivo o su worker murió
    // sin llamar a completeJob()/failJob(), lo cual dejaría el job "activo" en el tracker.
    private companion object {
        const val BACKUP_WORKER_TAG =
            "com.obrono.gcloudbackup.worker.BackupWorker"
        const val SYNC_WORKER_TAG =
            "com.obrono.gcloudbackup.worker.SyncFilesWorker"

        // Cadencia del watchdog: cada cuánto revisar si el job sigue vivo.
        const val WATCHDOG_INTERVAL_MS = 60_000L
        // Solo se considera "probablemente muerto" si lleva sin actualizar este tiempo.
        const val STALE_JOB_AGE_MS = 120_000L
        // Exige N muestras seguidas de "sin trabajo vivo" antes de limpiar.
        const val STALE_STRIKES_TO_CLEAR = 2
        // Tiempo que se deja visible el error antes de limpiar el tracker.
        const val STALE_ERROR_VISIBLE_MS = 3_000L
    }

    // Watchdog job handle
    private var watchdogJob: Job? = null

    /**
     * Start a new backup job
     * @param jobId Unique identifier for the job
     * @param type Type of backup job
     * @return true if job started successfully, false if another job is running
     */
    fun startJob(jobId: String, type: BackupType): Boolean {
        val startMessage = when (type) {
            BackupType.SMART -> context.getString(R.string.job_start_message_smart)
            BackupType.SCHEDULED -> context.getString(R.string.job_start_message_scheduled)
            BackupType.USER -> context.getString(R.string.job_start_message_user)
        }
        lateinit var job: JobState
        var started = false
        // update may rerun this lambda, so job and started are set on every path and hold the
        // result of the final run.
        _currentJob.update { state ->
            // Check if another job is already running
            if (state != null && state.isActive) {
                job = state
                started = false
                return@update state
            }
            // Create new job state
            JobState(
                jobId = jobId,
                type = type,
                phase = JobPhase.INITIAL_SYNC,  // Start with initial sync phase
                status = JobStatus.RUNNING,
                startTime = System.currentTimeMillis(),
                message = startMessage
            ).also {
                job = it
                started = true
            }
        }

        return if (started) {
            addToHistory(job)
            Timber.d("BackupJobTracker: Started job $jobId of type $type")
            startWatchdog(jobId)
            true
        } else {
            // job holds the blocking state here, so this logs that state's id.
            Timber.w("BackupJobTracker: Cannot start job $jobId - job ${job.jobId} is active")
            false
        }
    }

    /**
     * Update the current job phase with optional custom message
     * @param jobId Job identifier
     * @param phase New phase
     * @param message Optional custom message (if null, uses default phase message)
     */
    fun updatePhase(jobId: String, phase: JobPhase, message: String? = null) {
        _currentJob.update { state ->
            if (state?.jobId != jobId || !state.isActive) {
                if (state?.jobId != jobId) {
                    Timber.w("BackupJobTracker: Ignoring phase update for non-current job $jobId")
                }
                return@update state
            }

            // Update to new phase with appropriate default message
            state.copy(
                phase = phase,
                status = JobStatus.RUNNING,
                message = message ?: phase.getDisplayName(context),
                lastUpdateTime = System.currentTimeMillis()
            ).also {
                Timber.d("BackupJobTracker: Job $jobId updated to phase $phase")
            }
        }
    }

    /**
     * Update job progress without changing phase
     * @param jobId Job identifier
     * @param currentFile Current file being processed
     * @param filesProcessed Number of files processed
     * @param totalFiles Total number of files
     * @param overallProgress Overall progress (0.0 to 1.0)
     * @param message Optional progress message
     */
    fun updateProgress(
        jobId: String,
        currentFile: String? = null,
        filesProcessed: Int? = null,
        totalFiles: Int? = null,
        overallProgress: Float? = null,
        message: String? = null
    ) {
        _currentJob.update { state ->
            if (state?.jobId != jobId || !state.isActive) return@update state

            // A null argument keeps the current value, so callers send only the fields that
            // changed. currentFile can be emptied only by passing "".
            state.copy(
                currentFile = currentFile ?: state.currentFile,
                filesProcessed = filesProcessed ?: state.filesProcessed,
                totalFiles = totalFiles ?: state.totalFiles,
                overallProgress = overallProgress ?: state.overallProgress,
                message = message ?: state.message,
                lastUpdateTime = System.currentTimeMillis()
            )
        }
    }

    /**
     * Mark the job as transitioning to the next phase
     * @param jobId Job identifier
     * @param nextPhase Next phase to transition to
     */
    fun transitionToNextPhase(jobId: String, nextPhase: JobPhase) {
        _currentJob.update { state ->
            if (state?.jobId != jobId || !state.isActive) return@update state

            // Only the status and message change. The phase stays until updatePhase() is called.
            state.copy(
                status = JobStatus.TRANSITIONING,
                message = context.getString(R.string.job_transition_preparing, nextPhase.getDisplayName(context).lowercase()),
                lastUpdateTime = System.currentTimeMillis()
            ).also {
                Timber.d("BackupJobTracker: Job $jobId transitioning to $nextPhase")
            }
        }
    }

    /**
     * Complete a job
     * @param jobId Job identifier
     * @param success Whether job completed successfully
     * @param message Completion message
     * @param filesUploaded Number of files actually uploaded (only counts if success = true)
     */
    fun completeJob(jobId: String, success: Boolean, message: String? = null, filesUploaded: Int = 0) {
        var completedJob: JobState? = null
        _currentJob.update { state ->
            completedJob = null
            if (state?.jobId != jobId) return@update state

            // success with 0 files gives the up-to-date text. A failure, or a negative count,
            // gives the failed text.
            val finalMessage = message ?: if (success && filesUploaded > 0) {
                context.getString(R.string.job_complete_files_uploaded, filesUploaded)
            } else if (success && filesUploaded == 0) {
                context.getString(R.string.job_complete_all_up_to_date)
            } else {
                context.getString(R.string.job_complete_failed)
            }

            val completed = state.copy(
                phase = JobPhase.COMPLETED,
                status = if (success) JobStatus.COMPLETED else JobStatus.ERROR,
                message = finalMessage,
                filesProcessed = if (success) filesUploaded else state.filesProcessed
            )
            completedJob = completed
            // A successful job is removed from the current state right away
            if (success) null else completed
        }
        val completed = completedJob ?: return
        addToHistory(completed)
        Timber.d("BackupJobTracker: Job $jobId completed with success=$success")
        if (success) {
            scope.launch {
                try {
                    Timber.d("BackupJobTracker: Backup completed successfully - refreshing user and device info")
                    getUserInfoUseCase.invoke()
                    getCurrentDeviceUseCase.invoke()
                    Timber.d("BackupJobTracker: User and device info refreshed successfully after backup completion")
                } catch (e: Exception) {
                    Timber.e(e, "BackupJobTracker: Failed to refresh user/device info after backup completion")
                }
                // This runs after the refresh whether or not it threw. The id check means a
                // job started in the meantime is not cleared.
                clearJob(jobId)
            }
        }
    }

    /**
     * Mark job as failed with error information
     * @param jobId Job identifier
     * @param error Error information
     */
    fun failJob(jobId: String, error: ErrorInfo) {
        _currentJob.update { state ->
            if (state?.jobId != jobId) return@update state

            state.copy(
                status = JobStatus.ERROR,
                message = error.message,
                errorInfo = error
            ).also { failed ->
                addToHistory(failed)
                Timber.e("BackupJobTracker: Job $jobId failed: ${error.message}")
                // Don't auto-clear the error state - let it stay visible
                // The job will be cleared when cancelled or when a new job starts
            }
        }
    }

    /**
     * Cancel the current job
     * @param jobId Job identifier
     * @param reason Cancellation reason
     */
    fun cancelJob(jobId: String, reason: String? = null) {
        val cancelReason = reason ?: context.getString(R.string.job_cancel_user_cancelled)
        _currentJob.update { state ->
            if (state?.jobId != jobId) return@update state

            state.copy(
                status = JobStatus.CANCELLED,
                message = cancelReason
            ).also { cancelled ->
                addToHistory(cancelled)
                Timber.d("BackupJobTracker: Job $jobId cancelled: $cancelReason")
                // Delay before clearing to allow observers to react
                scope.launch {
                    delay(2000)
                    clearJob(jobId)
                }
            }
        }
    }

    /**
     * Clear constraint error state and mark as ready for backup
     */
    fun clearConstraintError() {
        _currentJob.value?.let { state ->
            if (state.status == JobStatus.ERROR && state.errorInfo?.errorCode == "CONSTRAINTS_NOT_MET") {
                Timber.d("BackupJobTracker: Clearing constraint error - constraints now satisfied")
                // COMPLETED is not active, so a new start is allowed while this message is shown.
                val ready = state.copy(
                    phase = JobPhase.COMPLETED,
                    status = JobStatus.COMPLETED,
                    message = context.getString(R.string.job_ready_for_backup),
                    errorInfo = null
                )
                _currentJob.value = ready
                // Clear after a moment
                scope.launch {
                    delay(1000)
                    _currentJob.compareAndSet(ready, null)
                }
            }
        }
    }

    /**
     * Clear the current job (called after completion/cancellation)
     * @param jobId Optional job identifier for validation
     */
    fun clearJob(jobId: String? = null) {
        // With a null id, any current job is cleared.
        if (jobId != null && _currentJob.value?.jobId != jobId) {
            return
        }

        val clearedJob = _currentJob.value
        _currentJob.value = null
        // Cancelling is harmless if the watchdog has already returned or was never started.
        watchdogJob?.cancel()
        Timber.d("BackupJobTracker: Cleared job ${clearedJob?.jobId}")
    }

    /**
     * Watchdog: mientras el job siga marcado activo, comprueba periódicamente si su
     * worker realmente sigue ejecutándose en WorkManager. Si el worker murió sin
     * haber llamado a completeJob()/failJob(), el job quedaría "activo" y bloquearía
     * el inicio de otro backup (startJob() rechaza mientras el anterior siga activo).
     * Esto lo libera marcándolo como fallido y luego limpiándolo.
     */
    private fun startWatchdog(jobId: String) {
        // One watchdog at a time, always bound to the latest started job id.
        watchdogJob?.cancel()
        watchdogJob = scope.launch {
            var staleStrikes = 0
            while (true) {
                // With no updates at all, the second tick (about 120 s) sits at the
                // STALE_JOB_AGE_MS threshold, so two strikes take until about the third tick (~180
                // s), and the clear follows 3 s after that.
                delay(WATCHDOG_INTERVAL_MS)
                val state = _currentJob.value
                // The watchdog exits once the job is gone, replaced or no longer active.
                if (state == null || state.jobId != jobId || !state.isActive) return@launch

                val looksDead = try {
                    val hasLiveWorker = hasRunningBackupWork()
                    val ageMs = System.currentTimeMillis() - state.lastUpdateTime
                    // Both conditions are needed: any progress or phase update refreshes
                    // lastUpdateTime, and a RUNNING worker with either tag keeps the job alive
                    // even if it never reports.
                    !hasLiveWorker && ageMs > STALE_JOB_AGE_MS
                } catch (e: Exception) {
                    // Query fallida: se reinician los strikes.
                    Timber.e(e, "BackupJobTracker: Watchdog WorkManager query failed")
                    // A failed query resets the count, so two strikes always come from two
                    // consecutive successful queries.
                    staleStrikes = 0
                    continue
                }

                if (!looksDead) {
                    staleStrikes = 0
                    continue
                }

                staleStrikes++
                Timber.w(
                    "BackupJobTracker: Job $jobId looks stale - no running worker, no update " +
                        "for ${(System.currentTimeMillis() - state.lastUpdateTime) / 1000}s " +
                        "(strike $staleStrikes/$STALE_STRIKES_TO_CLEAR)"
                )
                if (staleStrikes >= STALE_STRIKES_TO_CLEAR) {
                    Timber.w("BackupJobTracker: Clearing stale job $jobId - its worker died without finalizing")
                    // ERROR makes isActive false, which lets startJob() replace this state before
                    // the delayed clear runs.
                    failJob(jobId, ErrorInfo(context.getString(R.string.job_backup_interrupted), true, "STALE_JOB"))
                    // Dejar visible el error un momento y luego limpiar el tracker
                    // para que el siguiente intento pueda arrancar.
                    scope.launch {
                        delay(STALE_ERROR_VISIBLE_MS)
                        clearJob(jobId)
                    }
                    return@launch
                }
            }
        }
    }

    /**
     * true si cualquier worker de backup sigue RUNNING en WorkManager (cualquier variante).
     */
    private suspend fun hasRunningBackupWork(): Boolean {
        val workManager = WorkManager.getInstance(context)
        // Only RUNNING counts, so ENQUEUED or BLOCKED work reads as not alive. A worker with the
        // tag counts whatever job it belongs to.
        return workManager.getWorkInfosByTag(BACKUP_WORKER_TAG).await()
            .any { it.state == WorkInfo.State.RUNNING } ||
            workManager.getWorkInfosByTag(SYNC_WORKER_TAG).await()
                .any { it.state == WorkInfo.State.RUNNING }
    }

    /**
     * Check if a job is currently active
     * @param jobId Optional job identifier to check specific job
     * @return true if job is active
     */
    fun isJobActive(jobId: String? = null): Boolean {
        val currentJob = _currentJob.value
        return if (jobId != null) {
            currentJob?.jobId == jobId && currentJob.isActive
        } else {
            currentJob?.isActive == true
        }
    }

    /**
     * Get current job ID if any
     * @return Current job ID or null
     */
    fun getCurrentJobId(): String? = _currentJob.value?.takeIf { it.isActive }?.jobId

    /**
     * Force reset all backup states
     */
    fun reset() {
        // No id check: any job is dropped, and its pending delayed clears find no match.
        _currentJob.value = null
        watchdogJob?.cancel()
        Timber.w("BackupJobTracker: Force reset executed")
    }

    /**
     * Add job to history (with size limit)
     */
    private fun addToHistory(job: JobState) {
        _jobHistory.add(job)
        // Keeps at most 10 entries by dropping the oldest.
        if (_jobHistory.size > maxHistorySize) {
            _jobHistory.removeAt(0)
        }
    }

    /**
     * Log current state for debugging
     */
    fun logCurrentState() {
        val state = _currentJob.value
        // Inactive terminal states are logged too. "No active job" appears only when the state is
        // null.
        if (state != null) {
            Timber.d(
                """
                BackupJobTracker State:
                - Job ID: ${state.jobId}
                - Type: ${state.type}
                - Phase: ${state.phase}
                - Status: ${state.status}
                - Message: ${state.message}
                - Progress: ${state.filesProcessed}/${state.totalFiles} (${(state.overallProgress * 100).toInt()}%)
                - Running for: ${state.elapsedTime / 1000}s
            """.trimIndent()
            )
        } else {
            Timber.d("BackupJobTracker: No active job")
        }
    }
}
