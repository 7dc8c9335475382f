package com.obrono.gcloudbackup.worker

import androidx.lifecycle.Observer
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Service that observes WorkManager chains to detect when they transition to failed/cancelled states
 * and reports the outcome to the job tracker.
 */
@Singleton
class BackupChainObserver @Inject constructor(
    private val workManager: WorkManager,
    private val jobTracker: BackupJobTracker,
) {

    /**
     * Keyed by unique work name, with at most one observer per chain. Entries are removed inside
     * main-thread coroutines, so a removal can land after a newer entry for the same name is
     * stored.
     */
    private val activeChainObservers = mutableMapOf<String, Observer<List<WorkInfo>>>()

    /**
     * Start observing a backup chain for failure/cancellation states.
     * Should be called immediately after starting a backup chain.
     *
     * @param chainName The unique work name of the chain to observe
     * @param jobId The id of the tracked backup job belonging to the chain
     */
    fun observeBackupChain(
        chainName: String,
        jobId: String
    ) {
        Timber.d("BackupChainObserver: Starting observation of chain: $chainName for job: $jobId")

        // Stop any existing observer for this chain
        stopObservingChain(chainName)

        // The observer captures jobId, so re-observing a chain with another job replaces the
        // earlier job's reporting.
        val observer = Observer<List<WorkInfo>> { workInfoList ->
            analyzeChainStatus(chainName, jobId, workInfoList)
        }

        // Store the observer so we can remove it later
        activeChainObservers[chainName] = observer

        // Start observing the chain on the main thread, not bound to any lifecycle
        CoroutineScope(Dispatchers.Main).launch {
            // observeForever must be called on the main thread. If it throws, the entry stored
            // above is dropped so the map does not keep an observer that was never attached.
            try {
                workManager.getWorkInfosForUniqueWorkLiveData(chainName)
                    .observeForever(observer)
                Timber.d("BackupChainObserver: Successfully started observing chain: $chainName")
            } catch (e: Exception) {
                Timber.e(e, "BackupChainObserver: Failed to start observing chain: $chainName")
                activeChainObservers.remove(chainName)
            }
        }
    }

    /**
     * Stop observing a specific backup chain.
     * Should be called when a backup completes successfully or is manually stopped.
     */
    fun stopObservingChain(chainName: String) {
        // This is a no-op when nothing is stored for the chain, such as after a failed
        // registration.
        val observer = activeChainObservers[chainName] ?: return

        // Removal is posted asynchronously, so observeBackupChain can store a replacement before
        // this runs. The identity check below protects that replacement.
        CoroutineScope(Dispatchers.Main).launch {
            try {
                workManager.getWorkInfosForUniqueWorkLiveData(chainName)
                    .removeObserver(observer)
                // Keep a newer observer registered for the same chain in the meantime
                if (activeChainObservers[chainName] === observer) {
                    activeChainObservers.remove(chainName)
                }
                Timber.d("BackupChainObserver: Stopped observing chain: $chainName")
            } catch (e: Exception) {
                Timber.e(e, "BackupChainObserver: Error stopping observation of chain: $chainName")
            }
        }
    }

    /**
     * Analyze the status of a backup chain and respond to failures/cancellations.
     */
    private fun analyzeChainStatus(
        chainWorkName: String,
        jobId: String,
        workInfoList: List<WorkInfo>
    ) {
        // An empty list has no state to act on, so observation continues.
        if (workInfoList.isEmpty()) return

        val runningCount = workInfoList.count { it.state == WorkInfo.State.RUNNING }
        val enqueuedCount = workInfoList.count { it.state == WorkInfo.State.ENQUEUED }
        val cancelledCount = workInfoList.count { it.state == WorkInfo.State.CANCELLED }
        val failedCount = workInfoList.count { it.state == WorkInfo.State.FAILED }
        val succeededCount = workInfoList.count { it.state == WorkInfo.State.SUCCEEDED }

        Timber.d("BackupChainObserver: Chain $chainWorkName status - Running: $runningCount, " +
                "Enqueued: $enqueuedCount, Cancelled: $cancelledCount, Failed: $failedCount, " +
                "Succeeded: $succeededCount")

        // Branch order matters: any FAILED entry wins over cancellations, and cancellation only
        // counts once nothing is running or enqueued. For example, 1 succeeded, 1 cancelled and 1
        // enqueued falls through to the in-progress branch. A chain that is only BLOCKED matches
        // no branch.
        when {
            // Chain failed - exclude user cancellations from triggering error dialogs
            failedCount > 0 -> {
                // The failed worker's output decides the reason; the works chained after it fail
                // with it, without output, and may come first in the list.
                val failedWork = workInfoList.filter { it.state == WorkInfo.State.FAILED }
                    .let { failed -> failed.firstOrNull { it.outputData.getString("error_message") != null } ?: failed.first() }
                val errorInfo = extractFailureReason(failedWork)

                // Check if this was a user cancellation disguised as a failure
                val wasUserCancellation = errorInfo.errorCode in listOf("USER_CANCELLED", "BACKUP_EXCEPTION", "SYSTEM_KILLED", "WORK_CANCELLED", "UNEXPECTED_ERROR", "WORK_FAILED")

                if (wasUserCancellation) {
                    Timber.w("BackupChainObserver: Chain $chainWorkName FAILED (${errorInfo.errorCode}) - transitioning to idle state")
                    jobTracker.cancelJob(jobId)

                } else {
                    Timber.w("BackupChainObserver: Chain $chainWorkName FAILED - ${errorInfo.message}")
                    notifyJobTrackerOfFailure(jobId, errorInfo, chainWorkName)
                }
                // Terminal state: stop observing so later emissions do not report the same job
                // again.
                stopObservingChain(chainWorkName)
            }

            // Chain cancelled unexpectedly - differentiate between user and system cancellations
            cancelledCount > 0 && runningCount == 0 && enqueuedCount == 0 -> {
                val cancelledWork = workInfoList.first { it.state == WorkInfo.State.CANCELLED }
                val errorInfo = extractCancellationReason(cancelledWork)

                // If this was a user cancellation, just transition to idle state without error dialog
                val wasUserCancellation = errorInfo.errorCode in listOf("USER_CANCELLED", "BACKUP_EXCEPTION", "SYSTEM_KILLED" , "WORK_CANCELLED", "UNEXPECTED_ERROR", "WORK_FAILED")

                if (wasUserCancellation) {
                    Timber.w("BackupChainObserver: Chain $chainWorkName CANCELLED (${errorInfo.errorCode}) - transitioning to idle state")
                    jobTracker.cancelJob(jobId)
                } else {
                    // Other cancellations (e.g. network loss) are reported as failures
                    Timber.w("BackupChainObserver: Chain $chainWorkName CANCELLED - ${errorInfo.message}")
                    notifyJobTrackerOfFailure(jobId, errorInfo, chainWorkName)
                }
                stopObservingChain(chainWorkName)
            }

            // Chain completed successfully
            succeededCount == workInfoList.size && succeededCount > 0 -> {
                Timber.i("BackupChainObserver: Chain $chainWorkName COMPLETED successfully")
                stopObservingChain(chainWorkName)
            }

            // Chain still running or enqueued - continue observing
            runningCount > 0 || enqueuedCount > 0 -> {
                Timber.v("BackupChainObserver: Chain $chainWorkName still in progress...")
            }
        }
    }

    /**
     * Extract failure reason from a failed WorkInfo to provide meaningful error messages.
     */
    private fun extractFailureReason(
        workInfo: WorkInfo
    ): BackupJobTracker.ErrorInfo{
        val outputData = workInfo.outputData

        val errorMessage = outputData.getString("error_message")
        val errorCode = outputData.getString("error_code")
        val isRetryable = outputData.getBoolean("is_retryable", false)
        val errorType = outputData.getString("error_type")

        // The worker's error_type picks the tracker dialog action. Unknown or missing types get
        // none.
        val dialogAction = when (errorType) {
            "QUOTA_EXCEEDED" -> "QUOTA_EXCEEDED"
            "ACCOUNT_EXPIRED" -> "UPGRADE_YOUR_ACCOUNT"
            "NETWORK_ERROR" -> "NETWORK_ERROR"
            else -> null
        }

        // Priority: an explicit error_message in the worker output, then tags, then a generic
        // retryable WORK_FAILED.
        return when {
            // errorCode and dialogAction can still be null on this path.
            errorMessage != null -> BackupJobTracker.ErrorInfo(
                message = errorMessage,
                isRetryable = isRetryable,
                errorCode = errorCode,
                errorType = dialogAction
            )
            workInfo.tags.contains("network_error") -> BackupJobTracker.ErrorInfo(
                message = "Network connection lost during backup",
                isRetryable = true,
                errorCode = "NETWORK_ERROR",
                // No dialog action
            )
            workInfo.tags.contains("account_expired") -> BackupJobTracker.ErrorInfo(
                message = "Your memories are at risk! Renew now or lose all your backups permanently",
                isRetryable = false,
                errorCode = "ACCOUNT_EXPIRED"
                // No dialog action
            )
            else -> BackupJobTracker.ErrorInfo(
                message = "Backup operation failed unexpectedly",
                isRetryable = true,
                errorCode = "WORK_FAILED"
                // No dialog action - generic error
            )
        }
    }

    /**
     * Extract cancellation reason to understand WHY a chain was cancelled.
     */
    private fun extractCancellationReason(
        workInfo: WorkInfo
    ): BackupJobTracker.ErrorInfo {
        // Only tags decide the reason here. When several are present, the first match in this
        // order wins.
        return when {
            workInfo.tags.contains("user_cancelled") -> BackupJobTracker.ErrorInfo(
                message = "Backup cancelled by user",
                isRetryable = false,
                errorCode = "USER_CANCELLED"
            )
            workInfo.tags.contains("network_lost") -> BackupJobTracker.ErrorInfo(
                message = "Network connection lost during backup",
                isRetryable = true,
                errorCode = "NETWORK_LOST"
            )
            workInfo.tags.contains("system_killed") -> BackupJobTracker.ErrorInfo(
                message = "Backup interrupted by system",
                isRetryable =true,
                errorCode = "SYSTEM_KILLED"
            )
            else -> BackupJobTracker.ErrorInfo(
                message = "Backup operation was interrupted",
                isRetryable = true,
                errorCode = "WORK_CANCELLED"
                // No dialog action - generic cancellation
            )
        }
    }

    /**
     * Notify the job tracker that a backup failed.
     */
    private fun notifyJobTrackerOfFailure(
        jobId: String,
        errorInfo: BackupJobTracker.ErrorInfo,
        chainWorkName: String
    ) {
        // Tracker exceptions are logged and swallowed so they do not escape the LiveData callback
        // on the main thread.
        try {
            jobTracker.failJob(jobId, errorInfo)
            Timber.i("BackupChainObserver: Job tracker notified of failure for job $jobId (chain: $chainWorkName)")
        } catch (e: Exception) {
            Timber.e(e, "BackupChainObserver: Failed to notify job tracker of failure for job $jobId")
        }
    }

    /**
     * Clean up all observers.
     */
    fun cleanup() {
        // Snapshot the keys, since stopObservingChain removes entries from the map.
        val chainNames = activeChainObservers.keys.toList()
        chainNames.forEach { stopObservingChain(it) }
        Timber.d("BackupChainObserver: All observers cleaned up")
    }
}
