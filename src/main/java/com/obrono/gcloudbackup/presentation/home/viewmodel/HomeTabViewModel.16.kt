package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

class HomeTabViewModel(
    private val workManagerHelper: WorkManagerHelper,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val backupServiceManager: BackupServiceManager
) : ViewModel() {

    private val _uploadStatus = MutableStateFlow(UploadStatus.IDLE)
    private val _currentUploadingFile = MutableStateFlow("")
    private val _isUploading = MutableStateFlow(false)
    private val _currentFileNumber = MutableStateFlow(0)
    private val _totalFiles = MutableStateFlow(0)
    private val _totalProgress = MutableStateFlow(0f)
    private val _syncStatus = MutableStateFlow(com.obrono.gcloudbackup.domain.model.SyncState.SYNCED)

    /**
     * Checks if any backup operation is currently running.
     * This checks:
     * 1. The BackupServiceManager (for background workers)
     * 2. The sync status UI state (SyncState.SYNCING)
     * 3. The isUploading UI state
     * 4. The uploadStatus UI state (RUNNING)
     *
     * @return true if any backup operation is in progress, false otherwise
     */
    suspend fun isAnyBackupCurrentlyRunning(): Boolean {
        // Check 1: Background backup workers
        val isServiceBackupRunning = backupServiceManager.isAnyBackupRunning()

        // Check 2: Sync status UI state
        val isSyncingUI = _syncStatus.value == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING

        // Check 3: Upload state UI state
        val isUploadingUI = _isUploading.value

        // Check 4: Upload status UI state
        val isUploadStatusRunning = _uploadStatus.value == UploadStatus.RUNNING

        // Any single source being true blocks a new backup, so stale UI state alone can hold one
        // off.
        val result = isServiceBackupRunning || isSyncingUI || isUploadingUI || isUploadStatusRunning

        Timber.d("HomeTabViewModel: isAnyBackupCurrentlyRunning() - " +
                "manager: $isServiceBackupRunning, " +
                "syncStatus: $isSyncingUI, " +
                "uploading: $isUploadingUI, " +
                "uploadStatus: $isUploadStatusRunning, " +
                "RESULT: $result")

        return result
    }

    /**
     * Checks if backup should start on app launch:
     * 1. No backup may already be running.
     * 2. Smart backup must be enabled (scheduled-only mode blocks it).
     * 3. Process launch, first launch or first session after wizard.
     *
     * @return BackupStartDecision with the decision result
     */
    suspend fun shouldStartBackupOnLaunch(): BackupStartDecision {
        // CHECK 1: Is backup already running?
        val backupIsRunning = isAnyBackupCurrentlyRunning()
        if (backupIsRunning) {
            Timber.d("HomeTabViewModel: Backup already running, not starting new one")
            return BackupStartDecision(false)
        }

        // CHECK 2: Scheduled-only mode blocks app-launch backup
        val scheduledBackupEnabled = getPreferenceUseCase(
            "scheduled_backup_enabled",
            false
        ).first()
        val smartBackupEnabled = getPreferenceUseCase(
            "smart_backup_enabled",
            true
        ).first()
        // This branch returns the same result as the next check whenever smart backup is off; it
        // runs first only so the log names scheduled-only mode.
        if (scheduledBackupEnabled && !smartBackupEnabled) {
            Timber.d("HomeTabViewModel: Scheduled-only mode active, not starting backup on app launch")
            return BackupStartDecision(false)
        }

        // Scheduled/manual mode also disables immediate backup triggers.
        if (!smartBackupEnabled) {
            Timber.d("HomeTabViewModel: Smart backup disabled, not starting backup")
            return BackupStartDecision(false)
        }

        // FLAG 2: Case 1 - Process Launch
        // First launch OR first session after wizard = always backup
        // Check and consume the process first-launch flag
        val processLaunch = GCloudApp.consumeProcessFirstLaunch()
        val firstInstall = getPreferenceUseCase("is_first_launch", false).first()
        val firstSignIn = getPreferenceUseCase("first_session_after_wizard", false).first()
        // Any one of the three sources is enough to start a backup.
        val flag2 = processLaunch || firstInstall || firstSignIn
        Timber.d("HomeTabViewModel: shouldStartBackupOnLaunch() - processLaunch: $processLaunch, " +
                "firstInstall: $firstInstall, firstSignIn: $firstSignIn, dataChanged: false, " +
                "RESULT: $flag2")

        val shouldStartBackup = flag2

        // This is true whenever either stored flag is true, so a flag that was read as true is
        // always cleared here.
        if (shouldStartBackup) {
            // Clear first launch flag
            if (firstInstall) {
                // The flag is cleared when the decision is made, before any backup runs, so a
                // later call in this session reads false.
                setPreferenceUseCase("is_first_launch", false)
                Timber.d("HomeTabViewModel: Cleared IS_FIRST_LAUNCH flag")
            }

            // Clear first session after wizard flag
            if (firstSignIn) {
                setPreferenceUseCase("first_session_after_wizard", false)
                Timber.d("HomeTabViewModel: Cleared FIRST_SESSION_AFTER_WIZARD flag")
            }
        }

        return BackupStartDecision(shouldStartBackup, false)
    }

    /**
     * Checks and consumes the data selection change flag.
     * Returns true if the flag was set, and consumes it.
     */
    private suspend fun checkAndConsumeDataSelectionFlag(): Boolean {
        // Wait 1 second before reading the flag
        kotlinx.coroutines.delay(1000) // 1 second delay

        // The caller's coroutine suspends about one second on every call, even when the flag turns
        // out to be false.
        val changedFlag = getPreferenceUseCase("DATA_SELECTION_CHANGED", false).first()
        if (changedFlag) {
            // The flag is reset only after it was read as true; reading false writes nothing.
            setPreferenceUseCase("DATA_SELECTION_CHANGED", false)
            Timber.d("HomeTabViewModel: Data selection change flag consumed")
            return true
        }
        return false
    }

    /**
     * Sync UI state with running background workers
     * This ensures UI shows correct state during a background backup
     */
    fun syncWithBackgroundWorkers() {
        viewModelScope.launch {
            try {
                val backupSource = backupServiceManager.getBackupSource()
                // The source is only logged; the worker lookup below runs whether or not it is
                // null.
                if (backupSource != null) {
                    Timber.d("HomeTabViewModel: Syncing with backup from source: $backupSource")
                }

                // Try to get progress from WorkManager
                // Check BackupWorker progress
                val backupWorkers = workManagerHelper.getWorkInfos("user_initiated_backup")
                val scheduledBackupWorkers = workManagerHelper.getWorkInfos("scheduled_backup_execution")
                val smartBackupWorkers = workManagerHelper.getWorkInfos("smart_backup_periodic")
                // Lists are joined user-initiated, then scheduled, then smart, so if several are
                // running, firstOrNull picks a user-initiated worker first.
                val allWorkers = backupWorkers + scheduledBackupWorkers + smartBackupWorkers
                val runningWorker = allWorkers.firstOrNull { it.state == WorkInfo.State.RUNNING }

                if (runningWorker != null) {
                    val progressData = runningWorker.progress

                    // Extract current progress from worker data
                    val currentFile = progressData.getString("current_file") ?: ""
                    // Missing keys fall back to 0 and current_file to an empty string.
                    val uploadedFiles = progressData.getInt("uploaded_files", 0)
                    val totalFiles = progressData.getInt("total_files", 0)
                    val progress = progressData.getInt("progress", 0)
                    val status = progressData.getString("status")

                    // Update UI state with worker progress
                    if (totalFiles > 0) {
                        _currentUploadingFile.value = currentFile
                        _totalFiles.value = totalFiles
                        // The uploaded count is shown as the current file number, e.g. 3 uploaded
                        // of 10 gives 3/10.
                        _currentFileNumber.value = uploadedFiles
                        // Progress is read as an integer percentage and stored as a float, e.g. 42
                        // becomes 42f.
                        _totalProgress.value = progress.toFloat()
                        _isUploading.value = true
                        _uploadStatus.value = UploadStatus.RUNNING

                        Timber.d("HomeTabViewModel: Synced with running BackupWorker - " +
                                "$uploadedFiles/$totalFiles ($progress%)")
                    }
                }

                // Only re-check the sync status if we're not already uploading
                if (_isUploading.value) {
                    Timber.d("HomeTabViewModel: Upload already in progress, maintaining UI state")
                } else {
                    // Re-check current sync status
                    checkCurrentSyncStatus()
                }

            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Error syncing with background workers")
            }
        }
    }

    companion object

}
