package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.lifecycle.LiveData
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteFilesBothUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.ServerDeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.SetFavoriteUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.manager.DownloadBatchTracker
import com.obrono.gcloudbackup.presentation.home.components.DownloadBannerState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.model.PendingDeleteOperation
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.InterstitialAdUtil
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.launch
import kotlin.jvm.internal.Ref
import timber.log.Timber

class HomeTabViewModel(
    private val context: Context,
    private val setFavoriteUseCase: SetFavoriteUseCase,
    private val backupServiceManager: BackupServiceManager,
    private val jobTracker: BackupJobTracker,
    val interstitialAdUtil: InterstitialAdUtil
) : ViewModel() {

    private var backupStartTimeoutJob: Job? = null

    /**
     * Backup job state for monitoring WorkManager backup jobs.
     */
    val backupJobState: StateFlow<BackupJobTracker.JobState?>

    private val _isJobActive: MutableStateFlow<Boolean>

    val unifiedStatusMessage: StateFlow<String>

    val isBackupJobActive: StateFlow<Boolean>

    val photoGroups: StateFlow<Map<String, List<PhotoDateGroup>>>

    val selectedFilter: StateFlow<String>

    val filteredPhotoGroups: StateFlow<Map<String, List<PhotoDateGroup>>>

    // Loading state for photos GRID
    private val _isLoading: MutableStateFlow<Boolean>

    val isLoading: StateFlow<Boolean>

    val uploadStatus: StateFlow<UploadStatus>

    val uploadLogs: StateFlow<String>

    val uploadProgress: StateFlow<Float>

    val currentUploadingFile: StateFlow<String>

    val isUploading: StateFlow<Boolean>

    val currentFileNumber: StateFlow<Int>

    val totalFiles: StateFlow<Int>

    val filesProcessed: StateFlow<Int>

    val totalProgress: StateFlow<Float>

    private val _uploadError: MutableStateFlow<ErrorInfo?>

    val uploadError: StateFlow<ErrorInfo?>

    private val _showWifiOnlyDialog: MutableStateFlow<Boolean>

    val showWifiOnlyDialog: StateFlow<Boolean>

    private val _syncStatus: MutableStateFlow<SyncState>

    val syncStatus: StateFlow<SyncState>

    val showUploadCompleted: StateFlow<Boolean>

    val isInSuccessfulState: StateFlow<Boolean>

    val isInitializing: StateFlow<Boolean>

    val isNetworkConnected: StateFlow<Boolean>

    val deleteResult: StateFlow<DeleteResult>

    val toastMessage: LiveData<String>

    private val _errorMessage: MutableStateFlow<String?>

    val errorMessage: StateFlow<String?>

    val undoResult: StateFlow<DeleteResult>

    val serverDeleteState: StateFlow<RequestState<ServerDeleteResult>>

    val bothDeleteState: StateFlow<DeleteFilesBothUseCase.BothDeletionResult>

    val undoDeleteOperation: StateFlow<UndoDeleteOperation>

    val showUndoSnackbar: StateFlow<Boolean>

    val pendingDeleteOperation: StateFlow<PendingDeleteOperation>

    val pendingBothDeleteFileIds: StateFlow<List<Long>>

    val pendingLocalDeleteFileIds: StateFlow<List<Long>>

    val activeDownloads: StateFlow<Map<String, DownloadBatchTracker.DownloadBatch>>

    val downloadProgressMessage: StateFlow<String>

    val downloadBannerState: StateFlow<DownloadBannerState>

    fun dismissWifiOnlyDialog() {
        _showWifiOnlyDialog.value = false
    }

    /**
     * Starts the chained backup after the user confirmed uploading over mobile data.
     */
    fun startUploadBypassingWifiCheck() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting backup bypassing WiFi check (user confirmed on mobile data)")
            _showWifiOnlyDialog.value = false
            // Clear any earlier upload error so it does not show alongside the new attempt.
            _uploadError.value = null
            _isJobActive.value = true
            // Set SYNCING before the suspend call so the UI reacts at once. The timeout started
            // here keeps running after executeChainedBackup returns.
            setOptimisticBackupState()
            try {
                val started = backupServiceManager.executeChainedBackup(
                    context,
                    "user",
                    "HomeTabViewModel.startUploadBypassingWifi",
                    true,
                    true
                )
                // false means no new backup was started, so the optimistic state and the active
                // flag are both rolled back.
                if (started) {
                    Timber.d("HomeTabViewModel: Backup started successfully (bypassing WiFi check)")
                } else {
                    Timber.w("HomeTabViewModel: Backup already active or failed to start")
                    // The active flag is cleared on both failure paths; otherwise it stays true
                    // from the assignment above.
                    _isJobActive.value = false
                    revertOptimisticBackupState()
                }
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Backup failed with exception")
                _isJobActive.value = false
                revertOptimisticBackupState()
            }
        }
    }

    /**
     * Shows the syncing state right away and reverts to idle if no backup job
     * became active within the timeout.
     */
    private fun setOptimisticBackupState() {
        Timber.d("HomeTabViewModel: Setting optimistic backup state (instant feedback)")
        // Cancel any earlier timer so a repeated start gets a fresh 5000 ms window instead of
        // being reverted by an older one.
        backupStartTimeoutJob?.cancel()
        _syncStatus.value = SyncState.SYNCING
        _uploadError.value = null
        backupStartTimeoutJob = viewModelScope.launch {
            delay(5000L)
            val currentJob = jobTracker.currentJob.value
            // `&&` binds tighter than `||`, so this reads "(job exists and is active) or status
            // already left SYNCING". The revert runs only when no active job is tracked and the
            // status is still SYNCING after 5000 ms.
            if (currentJob != null && currentJob.isActive() || _syncStatus.value != SyncState.SYNCING) {
                Timber.d("HomeTabViewModel: Backup started successfully, timeout cancelled")
            } else {
                Timber.w("HomeTabViewModel: Backup start timeout - WorkManager did not start within 5000ms, reverting to idle")
                revertOptimisticBackupState()
            }
        }
    }

    private fun revertOptimisticBackupState() {
        Timber.d("HomeTabViewModel: Reverting optimistic backup state to idle")
        // Cancelling the timer first stops it from firing later and reverting a backup that starts
        // afterwards.
        backupStartTimeoutJob?.cancel()
        backupStartTimeoutJob = null
        _syncStatus.value = SyncState.IDLE
    }

    private fun confirmBackupStarted() {
        // Only a timer that is still waiting is cancelled. A finished or missing one leaves
        // nothing to do.
        if (backupStartTimeoutJob?.isActive == true) {
            Timber.d("HomeTabViewModel: Backup activity confirmed, cancelling timeout")
            backupStartTimeoutJob?.cancel()
            backupStartTimeoutJob = null
        }
    }

    fun resetSyncState() {
        Timber.d("HomeTabViewModel: Resetting sync state to IDLE (logout/session change)")
        // A pending start timeout that runs after this sees the status is no longer SYNCING and
        // leaves it as is.
        _syncStatus.value = SyncState.IDLE
        _isLoading.value = false
        _uploadError.value = null
    }

    fun clearErrorMessage() {
        _errorMessage.value = null
    }

    /**
     * Returns SetFavoriteResult with detailed success/failure counts.
     * Suspend function that waits for operation completion.
     * Uses SetFavoriteUseCase for proper selective optimistic UI with rollback.
     * 
     * @param photos List of photos to operate on
     * @param targetFavoriteState true to mark as favorite, false to unmark
     * @return SetFavoriteResult with success counts and error details
     */
    suspend fun updatePhotosAndWaitForResult(
        photos: List<PhotoModel>,
        targetFavoriteState: Boolean
    ): SetFavoriteResult {
        return try {
                // An empty list returns before any cache update or use case call, with both counts
                // at zero.
                if (photos.isEmpty()) {
                    return SetFavoriteResult(
                        success = false,
                        successCount = 0,
                        failedCount = 0,
                        errorMessage = "No photos to process"
                    )
                }

                // Create favorites map
                val photosRequest = photos.associate { photo ->
                    photo.id to targetFavoriteState
                }

                // Apply optimistic update
                val updatedList = photos.map { originalPhoto ->
                    originalPhoto.copy(favorite = if (targetFavoriteState) 1 else 0)
                }
                // The caches change before the use case runs, so the grid shows the new state
                // before the server answers. The catch block below restores it on an exception.
                updatePhotosInCachesBatch(updatedList)

                // Use SetFavoriteUseCase which handles optimistic UI, API call, and rollback/confirm
                // Collect and wait for operation to complete
                val resultHolder = Ref.ObjectRef<SetFavoriteResult?>()
                val useCaseFlow = setFavoriteUseCase(photosRequest)
                useCaseFlow.collect { result ->
                    resultHolder.element = result
                }
                // collect suspends until the flow completes and keeps only the last emission. If
                // nothing was emitted, every input photo counts as failed.
                val finalResult = resultHolder.element ?: SetFavoriteResult(
                    success = false,
                    successCount = 0,
                    failedCount = photos.size,
                    errorMessage = "Operation timed out"
                )

                finalResult
        } catch (e: Exception) {
            Timber.e(e, "Error in updatePhotosAndWaitForResult")
            // ROLLBACK on general exception
            updatePhotosInCachesBatch(photos)
            return SetFavoriteResult(
                success = false,
                successCount = 0,
                failedCount = photos.size,
                errorMessage = ErrorHandler.mapException(e).message
            )
        }
    }
}
