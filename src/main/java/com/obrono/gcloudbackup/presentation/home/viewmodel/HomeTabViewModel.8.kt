package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.app.NotificationManager
import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.upload.ChunkedFileUploader
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * The state flows are passed in rather than created here, so every write in this class is seen by
 * anyone else holding the same flow instances.
 */
class HomeTabViewModel(
    private val context: Context,
    private val fileUploader: ChunkedFileUploader,
    private val workManagerHelper: WorkManagerHelper,
    private val backupServiceManager: BackupServiceManager,
    private val jobTracker: BackupJobTracker,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val _isJobActive: MutableStateFlow<Boolean>,
    private val _uploadStatus: MutableStateFlow<UploadStatus>,
    private val _uploadLogs: MutableStateFlow<String>,
    private val _uploadProgress: MutableStateFlow<Float>,
    private val _currentUploadingFile: MutableStateFlow<String>,
    private val _isUploading: MutableStateFlow<Boolean>,
    private val _currentFileNumber: MutableStateFlow<Int>,
    private val _totalFiles: MutableStateFlow<Int>,
    private val _totalProgress: MutableStateFlow<Float>,
    private val _uploadError: MutableStateFlow<ErrorInfo?>,
    private val _showWifiOnlyDialog: MutableStateFlow<Boolean>,
    private val _syncStatus: MutableStateFlow<SyncState>,
    private val _showUploadCompleted: MutableStateFlow<Boolean>,
    ) : ViewModel() {

        /**
         * There are three ways out: offline, failed validation, or the chained backup being handed
         * to the service manager. Only the first two set an error and a FAILED status.
         */
        fun startUpload() {
            viewModelScope.launch {
                Timber.d("HomeTabViewModel: Manual backup triggered by user - syncStatus: ${_syncStatus.value}")
                
                // Check network connectivity before starting
                if (!networkConnectivityManager.isCurrentlyConnected()) {
                    Timber.w("HomeTabViewModel: Cannot start upload - no network connection")
                    val error = ErrorInfo(
                        ErrorType.NETWORK_ERROR,
                        context.getString(R.string.no_internet_connection_available),
                        errorCode = 2014,
                        showToUser = true
                    )
                    // The tracker still gets a job that is started and failed at once, so an
                    // offline attempt shows up in job history. The id is "backup_user_" plus the
                    // current epoch millis, so two attempts in the same millisecond share one id.
                    val jobId = "backup_user_${System.currentTimeMillis()}"
                    jobTracker.startJob(jobId, BackupJobTracker.BackupType.USER)
                    jobTracker.failJob(
                        jobId,
                        BackupJobTracker.ErrorInfo(error.message, error.isRetryable, error.errorCode?.toString())
                    )
                    _uploadError.value = error
                    _uploadStatus.value = UploadStatus.FAILED
                    _isUploading.value = false
                    return@launch
                }
                
                // Optimistically set backing up state for immediate UI feedback
                setOptimisticBackupState()
                
                // The optimistic state is already showing while validation runs off the main
                // thread, so the UI reacts before this IO call returns.
                val validationError = withContext(Dispatchers.IO) {
                    backupValidationUseCase.validateBackupAllowed()
                }
                
                if (validationError != null) {
                    Timber.w("HomeTabViewModel: Cannot start upload - ${validationError.message}")
                    
                    // Revert optimistic state
                    revertOptimisticBackupState()
                    
                    // Check if it's a Wi-Fi only error
                    if (validationError.errorCode == 2015) {
                        // Only code 2015 opens the Wi-Fi-only dialog. Every validation error,
                        // including 2015, is still recorded in the tracker and surfaced as FAILED
                        // below.
                        _showWifiOnlyDialog.value = true
                        Timber.d("HomeTabViewModel: Showing Wi-Fi only dialog")
                    }
                    
                    val jobId = "backup_user_${System.currentTimeMillis()}"
                    jobTracker.startJob(jobId, BackupJobTracker.BackupType.USER)
                    jobTracker.failJob(
                        jobId,
                        BackupJobTracker.ErrorInfo(
                            validationError.message,
                            validationError.isRetryable,
                            validationError.errorCode?.toString()
                        )
                    )
                    _uploadError.value = validationError
                    _uploadStatus.value = UploadStatus.FAILED
                    _isUploading.value = false
                    return@launch
                }
                
                Timber.d("HomeTabViewModel: Starting chained backup flow (sync -> backup -> sync) - user initiated")
                val started = backupServiceManager.executeChainedBackup(
                    context = context,
                    backupSource = "user",
                    callerId = "HomeTabViewModel.startUpload",
                    isUserTriggered = true
                )
                // False covers both "already active" and "did not start". Either way the
                // optimistic state is rolled back, but no error is set and no tracker job is
                // failed.
                if (started) {
                    Timber.d("HomeTabViewModel: ✅ Chained backup flow started successfully (user initiated)")
                } else {
                    Timber.d("HomeTabViewModel: ⚠️ Chained backup flow already active or failed to start (user initiated)")
                    // Revert optimistic state if chain didn't start
                    revertOptimisticBackupState()
                }
            }
        }

        /**
         * This resets the progress counters and shows COMPLETED rather than FAILED. The tracker
         * job, current file name and last error are left as they are, unlike in stopService.
         */
        fun cancelUpload() {
            viewModelScope.launch {
                _isUploading.value = false
                _uploadStatus.value = UploadStatus.COMPLETED
                _uploadProgress.value = 0f
                _currentFileNumber.value = 0
                _totalFiles.value = 0
                _totalProgress.value = 0f
                _showUploadCompleted.value = false  // Reset notification flag
                workManagerHelper.cancelBackup()
            }
        }

        /**
         * Stop the backup service and notifications
         */
        fun stopService() {
            // The order is: cancel the tracker job, reset UI state, clear notifications, stop the
            // service and work, then clear notifications again. Because the delays below can be
            // cancelled, clearing the ViewModel midway skips every later step, including stopping
            // the service.
            viewModelScope.launch {
                Timber.d("HomeTabViewModel: stopService() called - stopping backup service")
                
                // Cancel job in tracker
                val currentJobId = jobTracker.getCurrentJobId()
                if (currentJobId != null) {
                    jobTracker.cancelJob(currentJobId, null)
                    Timber.d("HomeTabViewModel: Cancelled job in tracker: $currentJobId")
                } else {
                    Timber.w("HomeTabViewModel: No active job found in tracker to cancel")
                }
                
                // Update UI state FIRST to hide notification banner immediately
                _isUploading.value = false
                _uploadStatus.value = UploadStatus.COMPLETED
                _uploadProgress.value = 0f
                _currentFileNumber.value = 0
                _totalFiles.value = 0
                _totalProgress.value = 0f
                _showUploadCompleted.value = false
                _currentUploadingFile.value = ""
                _uploadError.value = null
                _isJobActive.value = false
                
                // Clear any remaining notification immediately
                try {
                    // Any exception while clearing notifications is caught, so the service stop
                    // that follows still runs.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                    // Cancel multiple times to ensure it's cleared
                    notificationManager.cancel(1)
                    notificationManager.cancel(1) // Service notification ID
                    notificationManager.cancel(0) // Alternative notification ID
                    Timber.d("HomeTabViewModel: stopService() - notification cleared immediately (all IDs)")
                    
                    // Clear again after a small delay to catch any delayed notifications
                    kotlinx.coroutines.delay(100)
                    notificationManager.cancel(1)
                    notificationManager.cancel(1) // Service notification ID
                    notificationManager.cancel(0)
                    Timber.d("HomeTabViewModel: stopService() - notification cleared again after delay")
                    
                    // With the 500 ms wait below, about 800 ms pass in total before this coroutine
                    // finishes (100 + 200 + 500).
                    kotlinx.coroutines.delay(200)
                    notificationManager.cancel(1)
                    notificationManager.cancel(1) // Service notification ID
                    notificationManager.cancel(0)
                    Timber.d("HomeTabViewModel: stopService() - final notification clear attempt")
                    // cancelAll removes every notification this app has posted, not only IDs 0 and
                    // 1.
                    notificationManager.cancelAll()
                    Timber.d("HomeTabViewModel: stopService() - cancelled all notifications as last resort")
                } catch (e: Exception) {
                    Timber.e(e, "HomeTabViewModel: stopService() - error clearing notification")
                }
                
                // Then stop the service
                backupServiceManager.stopBackupService(context, "HomeTabViewModel.stopService")
                workManagerHelper.cancelBackup()
                
                // Wait a bit and clear notification again to catch any delayed cancellations
                kotlinx.coroutines.delay(500)
                try {
                    // The service may repost its notification while shutting down, so clearing
                    // happens again after the stop calls.
                    val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                    notificationManager.cancel(1)
                    notificationManager.cancel(1) // Service notification ID
                    notificationManager.cancel(0)
                    notificationManager.cancelAll() // Nuclear option - cancel all notifications
                    Timber.d("HomeTabViewModel: stopService() - final notification cleanup after service stop")
                } catch (e: Exception) {
                    Timber.e(e, "HomeTabViewModel: stopService() - error in final notification cleanup")
                }
                
                Timber.d("HomeTabViewModel: stopService() completed - service stopped and UI cleared")
            }
        }

        fun retryUpload() {
            viewModelScope.launch {
                Timber.d("HomeTabViewModel: Starting retry upload - validation will happen during backup execution")
                
                // Unlike startUpload, a retry skips the connectivity check, validation and
                // optimistic state, and it ends silently if any backup is already running.
                if (backupServiceManager.isAnyBackupRunning()) {
                    Timber.d("HomeTabViewModel: Backup already running, ignoring retry request")
                    return@launch
                }
                
                Timber.d("HomeTabViewModel: Retrying with chained backup flow (sync -> backup -> sync) - user retry")
                val started = backupServiceManager.executeChainedBackup(
                    context = context,
                    backupSource = "user",
                    callerId = "HomeTabViewModel.retryUpload",
                    isUserTriggered = true
                )
                if (started) {
                    Timber.d("HomeTabViewModel: ✅ Chained backup flow retry started successfully (user retry)")
                } else {
                    Timber.d("HomeTabViewModel: ⚠️ Chained backup flow already active or failed to start (user retry)")
                }
            }
        }

        fun refreshUploadLogs() {
            viewModelScope.launch {
                // viewModelScope runs on the main dispatcher, so getLogs is called on the main
                // thread here.
                _uploadLogs.value = fileUploader.getLogs()
            }
        }
    }
