package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope

import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.ErrorType

import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Mirrors each BackupEvent into the view model's mutable state flows, so the last event received
 * decides what the home tab shows. UploadStatus.COMPLETED doubles as the idle status in every
 * branch.
 */
class BackupEventCollector(private val viewModel: HomeTabViewModel) : FlowCollector<BackupEvent> {
    private var successHideJob: Job? = null
    private var safetyTimerJob: Job? = null

    private fun cancelCompletionTimers() {
        successHideJob?.cancel()
        safetyTimerJob?.cancel()
    }
    override suspend fun emit(event: BackupEvent) {
        Timber.d("HomeTabViewModel: Event received: ${event::class.simpleName} (jobActive: ${viewModel._isJobActive.value}) - currentUploadingFile='${viewModel._currentUploadingFile.value}', isUploading=${viewModel._isUploading.value}, uploadStatus=${viewModel._uploadStatus.value}, syncState=${viewModel._syncStatus.value}")
        // While _isJobActive is true, every event is dropped without touching state, so the job
        // tracker alone drives the UI until it goes inactive.
        if (viewModel._isJobActive.value) {
            Timber.d("HomeTabViewModel: Ignoring backup event - job tracker is active")
            return
        }

        when (event) {
            is BackupEvent.ScanStarted -> {
                // When scan starts, show scanning status and make sure we're not uploading
                viewModel._isUploading.value = false  // Don't show as uploading
                // Scanning has no status of its own. The status stays idle and scanning is
                // signalled only by the label text below, which the "Scanning" checks in
                // ScanFailed, UploadStarted and BackupCompleted look for.
                viewModel._uploadStatus.value = UploadStatus.COMPLETED  // Will show scanning in UI
                viewModel._showUploadCompleted.value = false
                viewModel._uploadError.value = null  // Reset any previous errors
                // Show scanning status in the UI
                viewModel._currentUploadingFile.value = "Scanning for files..."
                Timber.d("HomeTabViewModel: Scan started - showing scanning status, reset isUploading to false")
            }

            is BackupEvent.ScanCompleted -> {
                // Set the total file count for accurate File X of Y display
                viewModel._totalFiles.value = event.fileCount
                Timber.d("HomeTabViewModel: Scan completed with ${event.fileCount} files - waiting for next event")
            }

            is BackupEvent.ScanFailed -> {
                // COMPLETED also means idle, and ScanStarted sets it while the scanning label
                // shows, so COMPLETED counts as success only when no scan is showing. The error is
                // stored unless that holds or a success flag is raised.
                Timber.e("HomeTabViewModel: Received ScanFailed event: $event")
                // Don't override successful states with scan errors
                // Only set error if we're not in a successful backup state
                if ((viewModel._uploadStatus.value == UploadStatus.COMPLETED &&
                        !viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)) || 
                    viewModel._showUploadCompleted.value || 
                    viewModel._isInSuccessfulState.value) {
                    Timber.d("HomeTabViewModel: Ignored scan error during successful state - uploadStatus: ${viewModel._uploadStatus.value}, showUploadCompleted: ${viewModel._showUploadCompleted.value}, isInSuccessfulState: ${viewModel._isInSuccessfulState.value}")
                } else {
                    viewModel._uploadError.value = event.errorInfo
                    Timber.d("HomeTabViewModel: Set scan error - uploadStatus: ${viewModel._uploadStatus.value}, showUploadCompleted: ${viewModel._showUploadCompleted.value}, isInSuccessfulState: ${viewModel._isInSuccessfulState.value}")
                }
                // Clear scanning status on error
                viewModel._currentUploadingFile.value = ""
                // A running upload is marked as failed and stopped
                if (viewModel._isUploading.value) {
                    // FAILED is set only if an upload was running. Otherwise the previous status
                    // is kept.
                    viewModel._uploadStatus.value = UploadStatus.FAILED
                    viewModel._isUploading.value = false
                }
            }

            is BackupEvent.ScanCancelled -> {
                // Clear all scanning status when scan is cancelled - complete reset
                Timber.d("HomeTabViewModel: Received ScanCancelled event: $event")
                viewModel._uploadError.value = null
                viewModel._currentUploadingFile.value = ""
                viewModel._uploadProgress.value = 0f
                viewModel._totalProgress.value = 0f
                viewModel._currentFileNumber.value = 0
                viewModel._totalFiles.value = 0
                viewModel._uploadStatus.value = UploadStatus.COMPLETED
                viewModel._isUploading.value = false
                Timber.d("HomeTabViewModel: Scan cancelled - cleared all scanning status")
                Timber.d("HomeTabViewModel: After clearing - currentUploadingFile: '${viewModel._currentUploadingFile.value}', uploadStatus: ${viewModel._uploadStatus.value}, isUploading: ${viewModel._isUploading.value}")
            }

            is BackupEvent.UploadStarted -> {
                Timber.d("HomeTabViewModel: \uD83D\uDCE5 RECEIVED UploadStarted event")
                cancelCompletionTimers()
                // Clear any existing errors when upload starts fresh
                viewModel._uploadError.value = null
                Timber.d("HomeTabViewModel: Cleared upload error immediately on upload start")
                // Set uploading state immediately for fast feedback
                viewModel._isUploading.value = true
                viewModel._uploadStatus.value = UploadStatus.INITIALIZING
                viewModel._showUploadCompleted.value = false
                // Clear any scanning status when upload starts
                if (viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)) {
                    Timber.d("HomeTabViewModel: Clearing scanning status as upload starts")
                    viewModel._currentUploadingFile.value = ""
                }
                Timber.d("HomeTabViewModel: \u2705 Set uploadStatus to INITIALIZING")
            }

            is BackupEvent.UploadProgress -> {
                Timber.tag("UPLOAD_PROGRESS").d("HomeTabViewModel RECEIVED: currentFileNumber=${event.currentFileNumber}, totalFiles=${event.totalFiles}, currentFileProgress=${event.currentFileProgress}, overallProgress=${event.overallProgress}")
                // These errors survive progress events. Any other stored error is cleared by the
                // next progress update.
                val criticalErrorTypes = setOf(
                    ErrorType.QUOTA_EXCEEDED,
                    ErrorType.UPGRADE_YOUR_ACCOUNT,
                    ErrorType.DEVICE_NOT_BACKUP
                )
                
                if (viewModel._uploadError.value?.type !in criticalErrorTypes)
                    viewModel._uploadError.value = null
                
                // A progress event without a status counts as RUNNING.
                val newStatus = event.status ?: UploadStatus.RUNNING
                // A FAILED status here leaves _isUploading as it was, never switching it off.
                if (newStatus != UploadStatus.FAILED) {
                    viewModel._isUploading.value = true
                }
                
                val previousStatus = viewModel._uploadStatus.value
                
                // Set upload status immediately without debouncing for real-time updates
                viewModel._uploadStatus.value = newStatus
                
                if (previousStatus != newStatus) {
                    Timber.tag("UPLOAD_PROGRESS").d("HomeTabViewModel: Status changed from $previousStatus to $newStatus")
                }
                
                viewModel._showUploadCompleted.value = false
                // The scanning label is replaced by the real file name on the first progress
                // event.
                viewModel._currentUploadingFile.value = event.currentFileName
                
                // Set numeric progress values immediately for real-time updates
                viewModel._currentFileNumber.value = event.currentFileNumber
                viewModel._totalFiles.value = event.totalFiles
                // Progress arrives as a percentage and is stored as a fraction. For example, 45
                // becomes 0.45f and 100 becomes 1.0f.
                viewModel._uploadProgress.value = event.currentFileProgress / 100f
                viewModel._totalProgress.value = event.overallProgress / 100f
                
                Timber.tag("UPLOAD_PROGRESS").d("HomeTabViewModel STATE SET: _currentFileNumber=${viewModel._currentFileNumber.value}, _totalFiles=${viewModel._totalFiles.value}, _uploadProgress=${viewModel._uploadProgress.value}, _totalProgress=${viewModel._totalProgress.value}")
            }

            is BackupEvent.UploadCompleted -> {
                // Clear any existing errors when upload completes successfully
                viewModel._uploadError.value = null
                Timber.d("HomeTabViewModel: Cleared upload error immediately on upload completion")
                // Set completed status
                viewModel._uploadStatus.value = UploadStatus.COMPLETED
                viewModel._uploadProgress.value = 1.0f
                viewModel._totalProgress.value = 1.0f
                viewModel._isUploading.value = false
                
                // Only show success summary if meaningful work was done during backup
                // Skip success state for instant transitions when no meaningful backup work occurred
                val hasMeaningfulWork = (viewModel._totalFiles.value > 0) && (event.filesUploaded > 0)
                
                Timber.d("HomeTabViewModel: UploadCompleted - totalFiles: ${viewModel._totalFiles.value}, filesUploaded: ${event.filesUploaded}, showSuccess: $hasMeaningfulWork")
                // When hasMeaningfulWork is false, this write and the reset below both set the
                // flags to false. Their relative order therefore doesn't change the outcome.
                viewModel.updateStateWithDebounce {
                    viewModel._showUploadCompleted.value = hasMeaningfulWork
                    viewModel._isInSuccessfulState.value = hasMeaningfulWork
                }
                
                if (!hasMeaningfulWork) {
                    viewModel._showUploadCompleted.value = false
                    viewModel._isInSuccessfulState.value = false
                    viewModel._uploadStatus.value = UploadStatus.COMPLETED
                    viewModel._isUploading.value = false
                    viewModel._currentUploadingFile.value = ""
                    viewModel._uploadProgress.value = 0f
                    viewModel._totalProgress.value = 0f
                    viewModel._currentFileNumber.value = 0
                    Timber.d("HomeTabViewModel: No meaningful backup work done - immediate idle transition")
                } else {
                    // Only auto-hide success state if meaningful work was done
                    successHideJob?.cancel()
                    successHideJob = viewModel.viewModelScope.launch {
                        // After the hide delay, the success summary is dropped and progress
                        // returns to zero. _totalFiles is left as it is.
                        kotlinx.coroutines.delay(AppConstants.SUCCESS_STATE_HIDE_DELAY)
                        viewModel.updateStateWithDebounce {
                            viewModel._showUploadCompleted.value = false
                            viewModel._isInSuccessfulState.value = false
                            viewModel._uploadStatus.value = UploadStatus.COMPLETED
                            viewModel._isUploading.value = false
                            viewModel._currentUploadingFile.value = ""
                            viewModel._uploadProgress.value = 0f
                            viewModel._totalProgress.value = 0f
                            viewModel._currentFileNumber.value = 0
                        }
                    }
                }
                
                Timber.d("HomeTabViewModel: Upload completed - uploadStatus: ${viewModel._uploadStatus.value}, isUploading: ${viewModel._isUploading.value}, showUploadCompleted: ${viewModel._showUploadCompleted.value}")
                
                // Start a safety timer to ensure we don't get stuck in uploading state
                safetyTimerJob?.cancel()
                safetyTimerJob = viewModel.viewModelScope.launch {
                    // This runs 2000 ms after every UploadCompleted, whether or not work was done.
                    // Any status other than COMPLETED at that point is forced back to idle. Both
                    // timers run in viewModelScope, are cancelled by a new UploadStarted or an
                    // UploadFailed, and end when the view model is cleared.
                    kotlinx.coroutines.delay(2000) // Wait 2 seconds
                    if (viewModel._isUploading.value || viewModel._uploadStatus.value != UploadStatus.COMPLETED) {
                        Timber.w("HomeTabViewModel: Safety timer triggered - forcing upload to idle state")
                        viewModel.updateStateWithDebounce {
                            viewModel._isUploading.value = false
                            viewModel._uploadStatus.value = UploadStatus.COMPLETED
                            viewModel._currentUploadingFile.value = ""
                            viewModel._uploadProgress.value = 0f
                            viewModel._totalProgress.value = 0f
                            viewModel._currentFileNumber.value = 0
                        }
                    }
                }
            }

            is BackupEvent.UploadFailed -> {
                // The error is kept or dropped by the same rule as ScanFailed, except that COMPLETED
                // counts as success here even while a scan shows. The status still becomes FAILED
                // in both cases, but _isInSuccessfulState is not cleared here.
                Timber.e("HomeTabViewModel: Received UploadFailed event with error: ${event.errorInfo}")
                cancelCompletionTimers()
                // Don't override successful states with upload errors
                // Only set error if we're not in a successful backup state
                if (viewModel._uploadStatus.value == UploadStatus.COMPLETED || 
                    viewModel._showUploadCompleted.value || 
                    viewModel._isInSuccessfulState.value) {
                    Timber.d("HomeTabViewModel: Ignored upload error during successful state - uploadStatus: ${viewModel._uploadStatus.value}, showUploadCompleted: ${viewModel._showUploadCompleted.value}, isInSuccessfulState: ${viewModel._isInSuccessfulState.value}")
                } else {
                    viewModel._uploadError.value = event.errorInfo
                    Timber.d("HomeTabViewModel: Set upload error - uploadStatus: ${viewModel._uploadStatus.value}, showUploadCompleted: ${viewModel._showUploadCompleted.value}, isInSuccessfulState: ${viewModel._isInSuccessfulState.value}")
                }
                viewModel._uploadStatus.value = UploadStatus.FAILED
                viewModel._isUploading.value = false
                viewModel._showUploadCompleted.value = false
            }

            is BackupEvent.ServiceStopped -> {
                // Reset all states when service stops
                viewModel._currentUploadingFile.value = ""
                viewModel._isUploading.value = false
                // ServiceStopped leaves _uploadError and _totalFiles untouched, unlike the cancel
                // branches.
                viewModel._uploadStatus.value = UploadStatus.COMPLETED
                viewModel._uploadProgress.value = 0f
                viewModel._totalProgress.value = 0f
                viewModel._currentFileNumber.value = 0
                viewModel._showUploadCompleted.value = false
                viewModel._isInSuccessfulState.value = false
                Timber.d("HomeTabViewModel: Service stopped - cleared all status and returned to idle")
            }

            is BackupEvent.BackupStarted -> {
                Timber.d("HomeTabViewModel: Backup started - type: ${event.backupType}, resumed: ${event.isResuming}")
                // Reset states when backup starts
                viewModel._uploadError.value = null
                viewModel._showUploadCompleted.value = false
                // _isInSuccessfulState is cleared so errors from this run are not ignored by the
                // failure branches.
                viewModel._isInSuccessfulState.value = false
            }

            is BackupEvent.BackupCompleted -> {
                Timber.d("HomeTabViewModel: Backup completed - type: ${event.backupType}, files uploaded: ${event.filesUploaded}")
                // Clear any scanning status when backup completes
                if (viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)) {
                    Timber.d("HomeTabViewModel: Clearing scanning status as backup completed")
                    viewModel._currentUploadingFile.value = ""
                }
                // This is set even when zero files were uploaded. While it holds, ScanFailed and
                // UploadFailed store no error.
                viewModel._isInSuccessfulState.value = true
                viewModel._uploadError.value = null
                // Nothing uploaded and no upload running: settle on COMPLETED
                if (event.filesUploaded == 0 && !viewModel._isUploading.value) {
                    // When files were uploaded, the status is left for UploadCompleted to set.
                    viewModel._uploadStatus.value = UploadStatus.COMPLETED
                    viewModel._showUploadCompleted.value = false
                    Timber.d("HomeTabViewModel: Backup completed with 0 files - set to COMPLETED status")
                }
                Timber.d("HomeTabViewModel: Backup completion - final sync handled by WorkManager chain")
            }

            is BackupEvent.BackupCancelled -> {
                Timber.d("HomeTabViewModel: Backup cancelled - message: ${event.message}")
                // Clear all uploading-related status when backup is cancelled
                viewModel._currentUploadingFile.value = ""
                viewModel._uploadError.value = null
                viewModel._uploadProgress.value = 0f
                viewModel._totalProgress.value = 0f
                viewModel._currentFileNumber.value = 0
                // Cancelling also resets the file total, so a following UploadCompleted finds no
                // meaningful work.
                viewModel._totalFiles.value = 0
                viewModel._uploadStatus.value = UploadStatus.COMPLETED
                viewModel._isUploading.value = false
                viewModel._showUploadCompleted.value = false
                viewModel._isInSuccessfulState.value = false
                Timber.d("HomeTabViewModel: Backup cancelled - cleared all status")
            }

            else -> {
                // Events without a branch are only logged and change no state.
                Timber.d("HomeTabViewModel: Unknown event received: ${event::class.simpleName}")
            }
        }
        Timber.d("HomeTabViewModel: After processing ${event::class.simpleName} - currentUploadingFile='${viewModel._currentUploadingFile.value}', isUploading=${viewModel._isUploading.value}, uploadStatus=${viewModel._uploadStatus.value}, syncState=${viewModel._syncStatus.value}")
    }

}
