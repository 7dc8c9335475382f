/*
 * Collects backup job tracker states and copies them into the view model's mutable state flows
 * that drive the home tab's upload, sync, progress and error display. Each emission takes one of
 * four paths: an active job without a critical tracker error, a completed job, a failed job, or
 * anything else, including null. Active states are routed by phase to set sync status, upload
 * status, progress and the current file text. Completion shows a banner for three seconds,
 * refreshes user info and, five seconds later, may clear a lingering critical account error.
 * Failures map the tracker's error string onto ErrorType and raise or clear the account error
 * manager. Throughout, quota exceeded, upgrade your account and device not backed up count as
 * critical, and the code avoids wiping them.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase
import com.obrono.gcloudbackup.tracker.BackupJobTracker.JobState
import com.obrono.gcloudbackup.tracker.BackupJobTracker.JobStatus
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

internal class HomeTabViewModelJobStateCollector(
    private val viewModel: HomeTabViewModel,
) : FlowCollector<JobState?> {
    override suspend fun emit(state: JobState?) {
        // The tracker carries the error type as a string, and only the three critical names map to
        // an enum here, so any other string or a missing errorInfo leaves isCriticalError false.
        val isCriticalError =
            state?.errorInfo?.errorType?.let { typeString ->
                val errorType =
                    when (typeString) {
                        "QUOTA_EXCEEDED" -> ErrorType.QUOTA_EXCEEDED
                        "UPGRADE_YOUR_ACCOUNT" -> ErrorType.UPGRADE_YOUR_ACCOUNT
                        "DEVICE_NOT_BACKUP" -> ErrorType.DEVICE_NOT_BACKUP
                        else -> null
                    }
                errorType == ErrorType.QUOTA_EXCEEDED ||
                    errorType == ErrorType.UPGRADE_YOUR_ACCOUNT ||
                    errorType == ErrorType.DEVICE_NOT_BACKUP
            } ?: false
        // An active state with a critical error is treated as inactive, so it skips the active
        // path and falls to the completed, error or final branch according to its status.
        val isJobActive = state?.isActive == true && !isCriticalError
        viewModel._isJobActive.value = isJobActive
        if (state != null && state.isActive && !isCriticalError) {
            // When a job becomes active, only non-critical account errors are cleared, so a quota,
            // upgrade or device warning stays visible while the job runs.
            val currentAccountError = viewModel.accountErrorManager.getCurrentError()
            val hasCriticalAccountError =
                currentAccountError != null &&
                    (
                        currentAccountError.type == ErrorType.QUOTA_EXCEEDED ||
                            currentAccountError.type == ErrorType.UPGRADE_YOUR_ACCOUNT ||
                            currentAccountError.type == ErrorType.DEVICE_NOT_BACKUP
                    )
            if (hasCriticalAccountError) {
                Timber.d(
                    "HomeTabViewModel: Active job detected but preserving critical error: ${currentAccountError?.type}",
                )
            } else {
                Timber.d("HomeTabViewModel: Active job detected - clearing non-critical AccountErrorManager state")
                viewModel.accountErrorManager.clearAccountError()
            }
            // The two sync phases force SYNCING. Any other phase leaves the current sync status as
            // it is.
            val overriddenSyncState =
                when (state.phase) {
                    JobPhase.INITIAL_SYNC, JobPhase.FINAL_SYNC -> {
                        Timber.e("DEBUG: ABOUT TO SET SYNC STATE TO SYNCING! Source: JobTracker override, phase=${state.phase}")
                        SyncState.SYNCING
                    }

                    else -> {
                        if (viewModel._syncStatus.value == SyncState.IDLE) {
                            SyncState.IDLE
                        } else {
                            viewModel._syncStatus.value
                        }
                    }
                }
            viewModel._syncStatus.value = overriddenSyncState
            // This is read once before the phase branches, and each branch clears _uploadError
            // only when it is false, so a critical upload error survives the job going active.
            val hasCriticalError =
                viewModel._uploadError.value?.let { errorInfo ->
                    errorInfo.type == ErrorType.QUOTA_EXCEEDED ||
                        errorInfo.type == ErrorType.UPGRADE_YOUR_ACCOUNT ||
                        errorInfo.type == ErrorType.DEVICE_NOT_BACKUP
                } ?: false
            // This runs for every active non-critical state, before any phase-specific fields are
            // written.
            viewModel.confirmBackupStarted()
            when (state.phase) {
                // The sync phases treat the upload part as finished: uploading goes false and
                // status goes COMPLETED, while the tracker message is shown as the current file.
                JobPhase.INITIAL_SYNC, JobPhase.FINAL_SYNC -> {
                    Timber.e("DEBUG: SETTING SYNC STATE TO SYNCING! Source: JobTracker phase=${state.phase}")
                    viewModel._syncStatus.value = SyncState.SYNCING
                    viewModel._currentUploadingFile.value = state.message
                    if (!hasCriticalError) {
                        viewModel._uploadError.value = null
                    }
                    viewModel._isUploading.value = false
                    viewModel._uploadStatus.value = UploadStatus.COMPLETED
                }

                JobPhase.SCANNING -> {
                    viewModel._currentUploadingFile.value = state.message
                    viewModel._uploadStatus.value = UploadStatus.INITIALIZING
                    if (!hasCriticalError) {
                        viewModel._uploadError.value = null
                    }
                    viewModel._isUploading.value = false
                    // Scanning keeps SYNCING if a sync was already in progress, and otherwise
                    // drops the sync status to IDLE.
                    viewModel._syncStatus.value =
                        if (viewModel._syncStatus.value ==
                            SyncState.SYNCING
                        ) {
                            viewModel._syncStatus.value
                        } else {
                            SyncState.IDLE
                        }
                }

                JobPhase.UPLOADING -> {
                    viewModel._isUploading.value = true
                    viewModel._uploadStatus.value = UploadStatus.RUNNING
                    // The file name is preferred, and an empty currentFile falls back to the
                    // tracker message.
                    viewModel._currentUploadingFile.value = state.currentFile.ifEmpty { state.message }
                    viewModel._filesProcessed.value = state.filesProcessed
                    // Both the processed counter and the current file number take filesProcessed.
                    viewModel._currentFileNumber.value = state.filesProcessed
                    viewModel._totalFiles.value = state.totalFiles
                    // NaN progress shows as 0, and any other value is clamped to the 0..1 range,
                    // so 1.3 becomes 1f and -0.2 becomes 0f.
                    viewModel._totalProgress.value =
                        if (state.overallProgress.isNaN()) {
                            0f
                        } else {
                            state.overallProgress.coerceIn(0f, 1f)
                        }
                    if (!hasCriticalError) {
                        viewModel._uploadError.value = null
                    }
                    // While files upload, no sync is shown, whatever the previous sync status was.
                    viewModel._syncStatus.value = SyncState.IDLE
                }

                // Preparing does not touch _uploadError or the sync status, so earlier values
                // carry over.
                JobPhase.PREPARING_BACKUP -> {
                    viewModel._currentUploadingFile.value = state.message
                    viewModel._uploadStatus.value = UploadStatus.INITIALIZING
                    viewModel._isUploading.value = false
                }

                else -> {
                    viewModel._currentUploadingFile.value = state.message
                }
            }
            // A TRANSITIONING status overrides whatever text the phase branch set with the tracker
            // message.
            if (state.status == JobStatus.TRANSITIONING) {
                viewModel._currentUploadingFile.value = state.message
                if (viewModel._syncStatus.value == SyncState.IDLE &&
                    viewModel._uploadStatus.value == UploadStatus.COMPLETED
                ) {
                    viewModel._currentUploadingFile.value = state.message
                }
            }
        } else if (state != null && state.status == JobStatus.COMPLETED) {
            // This branch is reached for a COMPLETED status whenever the state was not handled as
            // active.
            viewModel._uploadStatus.value = UploadStatus.COMPLETED
            viewModel._isUploading.value = false
            viewModel._syncStatus.value = SyncState.COMPLETED
            viewModel._showUploadCompleted.value = true
            viewModel._currentUploadingFile.value = state.message
            // The banner reset, the user info refresh and the delayed error check run as separate
            // coroutines, so none of them waits for another.
            viewModel.viewModelScope.launch {
                delay(3000)
                viewModel._showUploadCompleted.value = false
            }
            viewModel.viewModelScope.launch { viewModel.refreshUserInfoAfterBackup() }
            // After 5000 ms this re-reads the live job state rather than the completed state. It
            // clears a critical account error only if no job is active and none is in a
            // transitional phase, so if a new job has reached SCANNING by then, the error stays.
            viewModel.viewModelScope.launch {
                delay(5000)
                val currentJobState = viewModel.backupJobState.value
                val currentAccountError = viewModel.accountErrorManager.getCurrentError()

                val isTransitioningPhase =
                    currentJobState?.status == JobStatus.TRANSITIONING ||
                        currentJobState?.phase == JobPhase.PREPARING_BACKUP ||
                        currentJobState?.phase == JobPhase.INITIAL_SYNC ||
                        currentJobState?.phase == JobPhase.SCANNING ||
                        currentJobState?.phase == JobPhase.FINAL_SYNC

                val shouldClearError =
                    (currentJobState == null || !currentJobState.isActive) &&
                        !isTransitioningPhase &&
                        (
                            currentAccountError?.type == ErrorType.QUOTA_EXCEEDED ||
                                currentAccountError?.type == ErrorType.UPGRADE_YOUR_ACCOUNT ||
                                currentAccountError?.type == ErrorType.DEVICE_NOT_BACKUP
                        )

                if (shouldClearError) {
                    viewModel.accountErrorManager.clearAccountError()
                }
            }
        } else if (state != null && state.status == JobStatus.ERROR) {
            // This branch is reached for an ERROR status whenever the state was not handled as
            // active.
            viewModel._uploadStatus.value = UploadStatus.FAILED
            viewModel._isUploading.value = false
            viewModel._syncStatus.value = SyncState.ERROR
            // A null errorType becomes UNKNOWN_ERROR, and so does a name valueOf rejects, through
            // the catch. An errorCode that does not parse as an Int becomes 0. If errorInfo itself
            // is null, _uploadError is set to null.
            viewModel._uploadError.value =
                state.errorInfo?.let { errorInfo ->
                    val errorTypeString = errorInfo.errorType
                    val errorType =
                        try {
                            errorTypeString?.let { ErrorType.valueOf(it) } ?: ErrorType.UNKNOWN_ERROR
                        } catch (e: Exception) {
                            ErrorType.UNKNOWN_ERROR
                        }
                    // The seven account and device types raise a non-retryable account error.
                    // Every other type clears the account error manager instead.
                    when (errorType) {
                        ErrorType.DEVICE_NOT_BACKUP,
                        ErrorType.UPGRADE_YOUR_ACCOUNT,
                        ErrorType.QUOTA_EXCEEDED,
                        ErrorType.ACCOUNT_DELETED,
                        ErrorType.DELETED_DEVICE,
                        ErrorType.USER_NOT_FOUND,
                        ErrorType.INVALID_DEVICE_ID,
                        -> {
                            Timber.d("HomeTabViewModel: Account/Device error detected - triggering AccountErrorManager for $errorType")
                            viewModel.accountErrorManager.triggerAccountError(
                                ErrorInfo(
                                    type = errorType,
                                    message = errorInfo.message,
                                    errorCode = errorInfo.errorCode?.toIntOrNull() ?: 0,
                                    isRetryable = false,
                                ),
                            )
                        }

                        else -> {
                            Timber.d("HomeTabViewModel: Non-account error detected - clearing AccountErrorManager state for $errorType")
                            viewModel.accountErrorManager.clearAccountError()
                        }
                    }
                    // The value stored in _uploadError keeps the tracker's isRetryable flag,
                    // unlike the account error copy above, which always passes false.
                    ErrorInfo(
                        type = errorType,
                        message = errorInfo.message,
                        errorCode = errorInfo.errorCode?.toIntOrNull() ?: 0,
                        isRetryable = errorInfo.isRetryable,
                    )
                }
            viewModel._isJobActive.value = false
        } else {
            // This covers a null state and any non-active state that is neither completed nor
            // failed. Checking the banner flag keeps the completed display for its three seconds.
            if (!viewModel._showUploadCompleted.value && !viewModel._isJobActive.value) {
                if (viewModel._syncStatus.value != SyncState.IDLE) {
                    viewModel._syncStatus.value = SyncState.IDLE
                }
                if (viewModel._isUploading.value) {
                    viewModel._isUploading.value = false
                }
                // Non-empty text containing "backup" in any case is kept, and any other non-empty
                // text is cleared.
                if (viewModel._currentUploadingFile.value.isNotEmpty() &&
                    !viewModel._currentUploadingFile.value.contains(
                        "backup",
                        ignoreCase = true,
                    )
                ) {
                    viewModel._currentUploadingFile.value = ""
                }
            }
        }
        Timber.d(
            "HomeTabViewModel: Job state updated - phase: ${state?.phase}, status: ${state?.status}, message: ${state?.message}",
        )
    }
}
