/*
 * Turns backup events from the event bus into one UI state flow for the backup screen, and starts
 * or stops the backup service when the user asks. The init block collects events for as long as
 * viewModelScope lives, and handleBackupEvent maps each event to a modified copy of BackupUiState.
 * startBackup checks the account-expired preference and the current device's backup flag before it
 * asks BackupServiceManager to start the service, while stopBackup stops the service and resets
 * the flags. scanCompletedJob is shared by the scan-completed handler, the upload-started handler
 * and stopBackup, so a delayed completion message is dropped if either of the other two runs
 * first.
 */
package com.obrono.gcloudbackup.presentation.service.viewmodel

import android.content.Context

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupServiceManager

import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject

import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch

import timber.log.Timber

/**
 * Hilt supplies every constructor dependency, including the application Context, which is passed
 * to the service manager in place of an activity context.
 */
@HiltViewModel
class BackupViewModel @Inject constructor(
    private val eventBus: BackupEventBus,
    @ApplicationContext private val context: Context,
    private val backupServiceManager: BackupServiceManager,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase
) : ViewModel() {

    /**
     * Only this class writes the state, starting from the default BackupUiState, and it exposes a
     * read-only view through uiState.
     */
    private val _uiState = MutableStateFlow(BackupUiState())
    /**
     * Holds the most recent delayed scan-completed update, or null before the first ScanCompleted
     * event.
     */
    private var scanCompletedJob: Job? = null
    val uiState: StateFlow<BackupUiState> = _uiState

    init {
        // Listen to backup events from the EventBus
        viewModelScope.launch {
            // The handler is not a suspend function, so events are applied one at a time, in the
            // order the bus emits them.
            eventBus.events.collect { event ->
                handleBackupEvent(event)
            }
        }
    }

    /**
     * Each branch copies the current state and changes only the fields it names, so other fields
     * keep their earlier values. For example, an errorMessage from a failure stays until
     * clearError or a later failure replaces it. Using update keeps these changes from overwriting
     * writes made by the delayed job or by the public methods.
     */
    private fun handleBackupEvent(event: com.obrono.gcloudbackup.domain.model.BackupEvent) {
        when (event) {
            is com.obrono.gcloudbackup.domain.model.BackupEvent.ScanStarted -> {
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = true,
                        statusMessage = "Scanning files..."
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.ScanCompleted -> {
                // The count is shown at once, as the delayed update is cancelled when the upload
                // starts right after the scan.
                _uiState.update { currentState -> currentState.copy(fileCount = event.fileCount) }
                scanCompletedJob = viewModelScope.launch {
                    // The update runs 3 seconds later in its own coroutine, so the collector keeps
                    // handling events meanwhile; it is cancelled if an upload starts or the
                    // backup is stopped before it runs.
                    delay(3000) // Wait 3 seconds to show completed state
                    // After the delay this sets the finished-scan state, so 12 files gives "Scan
                    // completed: Found 12 files".
                    _uiState.update { currentState ->
                        currentState.copy(
                            isScanning = false,
                            fileCount = event.fileCount,
                            isComplete = true,
                            statusMessage = "Scan completed: Found ${event.fileCount} files"
                        )
                    }
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.ScanFailed -> {
                // isComplete is left unchanged, and the error text fills both the status line and
                // errorMessage.
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        hasError = true,
                        statusMessage = "Scan failed: ${event.errorInfo.message}",
                        errorMessage = event.errorInfo.message
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.UploadStarted -> {
                // Cancelling here stops the pending scan-completed update from later setting
                // isScanning false and isComplete true during the upload; ?. skips the call when
                // no scan-completed event has arrived yet.
                scanCompletedJob?.cancel()
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        isUploading = true,
                        statusMessage = "Starting upload..."
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.UploadProgress -> {
                // isUploading is set again, so progress events alone also put the screen into the
                // uploading state. For example, file 3 of 10 named a.jpg shows "Uploading 3/10:
                // a.jpg".
                _uiState.update { currentState ->
                    currentState.copy(
                        isUploading = true,
                        currentFileName = event.currentFileName,
                        currentFileNumber = event.currentFileNumber,
                        totalFiles = event.totalFiles,
                        currentFileProgress = event.currentFileProgress,
                        overallProgress = event.overallProgress,
                        statusMessage = "Uploading ${event.currentFileNumber}/${event.totalFiles}: ${event.currentFileName}"
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.UploadCompleted -> {
                // overallProgress is set to 100 whatever the last progress event reported.
                _uiState.update { currentState ->
                    currentState.copy(
                        isUploading = false,
                        isComplete = true,
                        overallProgress = 100,
                        statusMessage = "Upload completed: ${event.filesUploaded} files backed up"
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.UploadFailed -> {
                _uiState.update { currentState ->
                    currentState.copy(
                        isUploading = false,
                        hasError = true,
                        statusMessage = "Upload failed: ${event.errorInfo.message}",
                        errorMessage = event.errorInfo.message
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.ScanCancelled -> {
                // Cancellation clears both activity flags but leaves isComplete and hasError as
                // they were.
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        isUploading = false,
                        statusMessage = event.message
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.BackupCancelled -> {
                // This has the same effect as scan cancellation, showing the message carried by
                // the event.
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        isUploading = false,
                        statusMessage = event.message
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.ServiceStopped -> {
                // Any service stop is shown as a completed run with the fixed text "No files to
                // backup", whatever caused the stop.
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        isUploading = false,
                        isComplete = true,
                        statusMessage = "No files to backup"
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.LastUploadDateUpdated -> {
                // Only the status text changes; the progress and activity flags stay as they are.
                _uiState.update { currentState ->
                    currentState.copy(
                        statusMessage = "Server updated - backup completed"
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.BackupStarted -> {
                // A backup start shows as scanning, and isResuming chooses between the "Resuming"
                // and "Starting" wording for the backup type.
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = true,
                        statusMessage = if (event.isResuming) {
                            "Resuming backup for ${event.backupType}"
                        } else {
                            "Starting backup for ${event.backupType}"
                        }
                    )
                }
            }

            is com.obrono.gcloudbackup.domain.model.BackupEvent.BackupCompleted -> {
                _uiState.update { currentState ->
                    currentState.copy(
                        isScanning = false,
                        isUploading = false,
                        isComplete = true,
                        statusMessage = "Backup completed for ${event.backupType}: ${event.filesUploaded} files"
                    )
                }
            }
            
            is com.obrono.gcloudbackup.domain.model.BackupEvent.QuotaApproaching -> {
                // Turns the remaining quota time into words, for example 5,400,000 ms becomes "1
                // hour and 30 minutes".
                val remainingTimeFormatted = formatTime(event.remainingTimeMs)
                _uiState.update { currentState ->
                    currentState.copy(
                        statusMessage = "Backup time running low - about $remainingTimeFormatted left today"
                    )
                }
            }
        }
    }

    /**
     * Runs in a coroutine because both checks read flows; the service is started only if both
     * checks pass.
     */
    fun startBackup() {
        viewModelScope.launch {
            // first() takes the current preference value, with false as the default, and then
            // stops collecting.
            val isAccountExpired =
                getPreferenceUseCase("settings_is_account_expired", false).first()

            if (isAccountExpired) {
                _uiState.update { currentState ->
                    currentState.copy(
                        hasError = true,
                        statusMessage = "Account expired",
                        errorMessage = "Your memories are at risk! Renew now or lose all your backups permanently"
                    )
                }
                return@launch // Exit early
            }
            // If the current device is null, or its isBackUp is false, canBackUp is false and the
            // error state below is shown.
            val currentDevice = getCurrentDeviceUseCase().first()
            val canBackUp = currentDevice?.isBackUp == true

            if (!canBackUp) {
                _uiState.update { currentState ->
                    currentState.copy(
                        hasError = true,
                        statusMessage = "Device not connected",
                        errorMessage = "View-only mode \u2022 Your backups are safe \u2022 Tap to enable backup for this device"
                    )
                }
                return@launch // Exit early
            }
            // A false result is logged as a start request that was ignored because the service is
            // already active; the UI state is not changed either way.
            val wasStarted = backupServiceManager.startBackupService(
                context, "BackupViewModel.startBackup"
            )
            if (wasStarted) {
                Timber.d("BackupViewModel: ✅ Backup service started successfully via manager")
            } else {
                Timber.d("BackupViewModel: ⚠️ Backup service already active, start request ignored")
            }
        }
    }

    /**
     * Runs at once on the caller's thread, with no coroutine.
     */
    fun stopBackup() {
        Timber.d("BackupViewModel: stopBackup")
        backupServiceManager.stopBackupService(context, "BackupViewModel.stopBackup")
        // Cancelling stops the 3-second scan-completed update from marking the run complete after
        // it was stopped.
        scanCompletedJob?.cancel()

        // Update UI to show stopped state
        _uiState.update { currentState ->
            currentState.copy(
                isScanning = false,
                isUploading = false,
                isComplete = false,
                hasError = false,
                statusMessage = "Backup stopped"
            )
        }
    }

    /**
     * Clears both error fields and leaves the status message and progress as they are.
     */
    fun clearError() {
        _uiState.update { currentState ->
            currentState.copy(hasError = false, errorMessage = null)
        }
    }
    
    /**
     * Uses integer division, so leftover seconds are dropped. For example, 7,200,000 ms gives "2
     * hours", and 59,999 ms gives "less than a minute". Negative input also ends in the last
     * branch.
     */
    private fun formatTime(milliseconds: Long): String {
        // The Int product 3,600,000 is widened to Long when it divides the Long milliseconds.
        val hours = milliseconds / (1000 * 60 * 60)
        // Takes what is left after the whole hours and converts it to whole minutes, so 5,400,000
        // ms leaves 1,800,000 ms, which is 30 minutes.
        val minutes = (milliseconds % (1000 * 60 * 60)) / (1000 * 60)
        
        // The branches add an "s" to each unit unless it is exactly 1, and they leave out the
        // minutes part when it is zero.
        return when {
            hours > 0 -> {
                if (minutes > 0) {
                    "$hours hour${if (hours != 1L) "s" else ""} and $minutes minute${if (minutes != 1L) "s" else ""}"
                } else {
                    "$hours hour${if (hours != 1L) "s" else ""}"
                }
            }
            minutes > 0 -> "$minutes minute${if (minutes != 1L) "s" else ""}"
            else -> "less than a minute"
        }
    }
}
