package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.data.local.dao.PhotoDetailsResult
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetPhotoDetailsUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.WorkManagerHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

// This file is one part of the HomeTabViewModel class. This excerpt covers fetching photo details,
// starting a sync, and handling the home tab being entered. It uses these members, declared in other parts:
// val photoGroups: StateFlow<Map<String, List<PhotoDateGroup>>>
// fun updateSyncStatus(newState: SyncState, source: String)
// fun checkCurrentSyncStatus()
// private fun needsCacheRefresh(): Boolean
// suspend fun isAnyBackupCurrentlyRunning(): Boolean
// suspend fun shouldStartBackupOnLaunch(): BackupStartDecision
// private suspend fun checkAndConsumeDataSelectionFlag(): Boolean
// fun syncWithBackgroundWorkers()
// fun startCompleteBackupFlowWithCooldown(): Boolean
class HomeTabViewModel(
    val context: Context,
    private val workManagerHelper: WorkManagerHelper,
    private val getPhotoDetailsUseCase: GetPhotoDetailsUseCase,
    val getPreferenceUseCase: GetPreferenceUseCase,
    private val backupServiceManager: BackupServiceManager,
    val networkConnectivityManager: NetworkConnectivityManager
) : ViewModel() {
    
    // Cooldown periods
    private val AUTO_SYNC_COOLDOWN = 0L
    private var lastAutoSyncTime = 0L
    
    // State backing fields
    lateinit var _isLoading: MutableStateFlow<Boolean>
    lateinit var _uploadError: MutableStateFlow<ErrorInfo?>
    lateinit var _syncStatus: MutableStateFlow<SyncState>
    lateinit var _cacheReady: MutableStateFlow<Boolean>

    /**
     * Null covers both a null result from the use case and any exception, which is logged and
     * swallowed. Callers cannot tell the two apart.
     */
    suspend fun getPhotoDetails(photoId: Long): PhotoDetailsResult? {
        return try {
            getPhotoDetailsUseCase(photoId)
        } catch (e: Exception) {
            Timber.e(e, "Error getting photo details: ${e.message}")
            null
        }
    }


    fun startSync(isUserInitiated: Boolean = false) {
        viewModelScope.launch {
            // This state is read once, before any suspension. The SYNCING check further down uses
            // this snapshot, not a fresh value.
            val currentState = _syncStatus.value
            Timber.d("HomeTabViewModel: startSync() called, current state: $currentState, userInitiated: $isUserInitiated")
            
            // FIRST: For user-initiated syncs, check network immediately before anything else
            if (isUserInitiated) {
                Timber.d("HomeTabViewModel: User-initiated sync - checking network first")
                
                // Check network connectivity immediately
                val hasNetwork = networkConnectivityManager.isCurrentlyConnected()
                if (!hasNetwork) {
                    Timber.d("HomeTabViewModel: User-initiated sync - no network, showing NETWORK_LOST")
                    updateSyncStatus(SyncState.NETWORK_LOST, "UserInitiated-NoNetwork")
                    return@launch
                }
                
                // Network is available for user-initiated sync - set optimistic state
                updateSyncStatus(SyncState.SYNCING, "UserInitiated-Optimistic")
                // On this path any upload error is cleared, whatever its type.
                _uploadError.value = null
                
                // Cancelling first means a user request restarts any in-flight sync worker instead
                // of joining it. The 500 ms pause separates the cancel from the new start.
                workManagerHelper.cancelSync()
                delay(500)
                workManagerHelper.startSync()
                // A user start also resets the auto-sync clock, so the next auto sync's cooldown
                // is measured from here.
                lastAutoSyncTime = System.currentTimeMillis()
                return@launch
            }
            
            // Auto-sync operations only below this point
            // Check cooldown ONLY for auto sync operations
            if (System.currentTimeMillis() - lastAutoSyncTime < AUTO_SYNC_COOLDOWN) {
                // Skipped only while fewer than AUTO_SYNC_COOLDOWN ms have passed since the last
                // start of either kind. For example, with a last start at t and now at t + 300, it
                // skips only if AUTO_SYNC_COOLDOWN exceeds 300.
                Timber.d("HomeTabViewModel: Auto-sync cooldown active, skipping")
                return@launch
            }
            
            // Handle UI error states appropriately based on sync type
            if (isUserInitiated) {
                // For user-initiated syncs, only clear errors that should be cleared
                // Preserve critical validation errors that require user action
                val currentError = _uploadError.value
                if (currentError != null && 
                    currentError.type in setOf(
                        ErrorType.QUOTA_EXCEEDED,
                        ErrorType.UPGRADE_YOUR_ACCOUNT,
                        ErrorType.DEVICE_NOT_BACKUP
                    )) {
                    // Don't clear validation errors - they require user action
                    Timber.d("HomeTabViewModel: Preserving critical error during user-initiated sync: ${currentError.message}")
                } else {
                    // Clear non-critical errors for user-initiated syncs
                    _uploadError.value = null
                    Timber.d("HomeTabViewModel: Cleared upload error when starting user-initiated sync")
                }
            } else {
                // For auto-syncs, preserve ALL errors - never override them
                val currentError = _uploadError.value
                // An auto sync never clears an existing error; it only logs it.
                if (currentError != null) {
                    Timber.d("HomeTabViewModel: Keeping validation error during auto-sync: ${currentError.message}")
                } else {
                    Timber.d("HomeTabViewModel: Starting auto-sync with no existing errors")
                }
            }
            
            // Check if backup is active before any sync operations
            val isBackupActive = backupServiceManager.isBackupActive()
            // A running backup takes precedence, and the sync state is left untouched.
            if (isBackupActive) {
                Timber.d("HomeTabViewModel: Skipping sync - backup is currently running")
                return@launch
            }
            
            // Only proceed if not currently syncing
            if (currentState != SyncState.SYNCING) {
                // Check if sync is currently running in WorkManager
                val syncWorkInfos = workManagerHelper.getWorkInfos("sync_files_work")
                // ENQUEUED counts as running, so a queued worker is not duplicated. Returning
                // without setting SYNCING keeps the UI from claiming work this call did not start.
                val isSyncRunning = syncWorkInfos.any { 
                    it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
                }
                
                if (isSyncRunning) {
                    Timber.d("HomeTabViewModel: Sync already running in WorkManager (not started by us), ignoring request to avoid stuck state")
                    return@launch
                }
                
                // Check network connectivity
                val hasNetwork = networkConnectivityManager.isCurrentlyConnected()
                // Unlike the user path, the auto path returns silently here without setting
                // NETWORK_LOST.
                if (!hasNetwork) {
                    Timber.d("HomeTabViewModel: Cannot start sync - no network connection")
                    return@launch
                }
                
                Timber.d("HomeTabViewModel: Starting sync process...")
                
                // Optimistically update UI state
                updateSyncStatus(SyncState.SYNCING, "StartSync")
                
                // The time is stamped at the attempt, before the worker is enqueued.
                lastAutoSyncTime = System.currentTimeMillis()
                
                workManagerHelper.startSync()
                
                Timber.d("HomeTabViewModel: WorkManager sync started")
            } else {
                Timber.d("HomeTabViewModel: Sync already in progress, skipping")
            }
        }
    }
    
    
    // Home tab entry - show loading if no cached data
    fun handleHomeTabEntry() {
        viewModelScope.launch {
            // Handle network state immediately on home tab entry
            val isConnected = networkConnectivityManager.isCurrentlyConnected()
            // NETWORK_LOST is set but entry does not return, so cache, selection and backup
            // handling still run offline.
            if (!isConnected) {
                Timber.d("HomeTabViewModel: No network on home tab entry - showing NETWORK_LOST")
                updateSyncStatus(SyncState.NETWORK_LOST, "HomeTabEntry-NoNetwork")
            }
            
            // Check if cache is ready or still loading
            if (!_cacheReady.value || needsCacheRefresh()) {
                Timber.d("HomeTabViewModel: Cache not ready on home tab entry, waiting for observer")
                // The loading indicator is shown only when there is nothing to display; otherwise
                // the existing groups stay visible during a refresh. It is not reset in this
                // method.
                if (photoGroups.value.isEmpty()) {
                    _isLoading.value = true
                }
            }
            
            // Check if data selection has changed and requires sync
            val dataSelectionChanged = checkAndConsumeDataSelectionFlag()
            
            // The flag is consumed when it is checked, so a later entry does not repeat this
            // branch for the same change.
            if (dataSelectionChanged) {
                Timber.d("HomeTab: Data selection changed detected")
                
                // Read backup modes
                val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
                val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
                // This is captured before any stop. The branches below use it to tell whether a
                // backup was interrupted, not whether one is running now.
                val isBackupRunning = isAnyBackupCurrentlyRunning()
                
                if (isBackupRunning) {
                    Timber.d("HomeTab: Data selection changed and backup is running - stopping current backup")
                    
                    // Stop current backup
                    backupServiceManager.stopBackupService(context, "HomeTab-DataSelectionChange")
                    // The fixed 500 ms gap between stop and restart leaves time for shutdown.
                    delay(500) // Allow graceful shutdown
                }
                
                // Handle restart based on backup mode
                if (smartBackupEnabled) {
                    // Smart backup starts whether or not a backup was running
                    Timber.d("HomeTab: Data selection changed with smart backup - starting immediately")
                    // Smart mode starts a backup even when none was running. forceRestart is set
                    // on every restart path.
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "smart", "HomeTab-DataSelectionChange-Smart", forceRestart = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Smart backup started with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to start smart backup after data selection change")
                    }
                } else if (scheduledBackupEnabled && isBackupRunning) {
                    // Only restart scheduled backup if it was actually running before
                    Timber.d("HomeTab: Data selection changed with scheduled backup that was running - restarting")
                    // Reached only when smart is off, scheduled is on and a backup had been
                    // running.
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "scheduled", "HomeTab-DataSelectionChange-Scheduled", forceRestart = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Scheduled backup restarted with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to restart scheduled backup after data selection change")
                    }
                } else if (isBackupRunning) {
                    // Only restart manual backup if it was actually running before
                    Timber.d("HomeTab: Data selection changed with manual backup running - restarting")
                    // Reached only when smart and scheduled are both off and a backup had been
                    // running; it is restarted as "user".
                    val restartSuccess = backupServiceManager.executeChainedBackup(context, "user", "HomeTab-DataSelectionChange-Manual", forceRestart = true)
                    if (restartSuccess) {
                        Timber.d("HomeTab: ✅ Manual backup restarted with new data selection")
                    } else {
                        Timber.w("HomeTab: ❌ Failed to restart manual backup after data selection change")
                    }
                } else {
                    // This also covers scheduled being off. Nothing was running, so nothing is
                    // started.
                    Timber.d("HomeTab: Data selection changed but no backup action needed (scheduled backup not running)")
                }
                
                // Exit early - backup handling is complete
                return@launch
            }
            
            // No data selection changes detected - proceed with backup state management
            val isAnyBackupRunning = isAnyBackupCurrentlyRunning()
            
            // Reached only when the selection is unchanged, because the branch above always
            // returns.
            if (isAnyBackupRunning) {
                Timber.d("HomeTab: Backup already running, syncing UI")
                syncWithBackgroundWorkers()
            } else {
                val backupDecision = shouldStartBackupOnLaunch()
                
                if (backupDecision.shouldStart) {
                    Timber.d("HomeTab: Starting backup for qualifying event")
                    startCompleteBackupFlowWithCooldown()
                } else {
                    Timber.d("HomeTab: Normal entry, checking status only")
                    checkCurrentSyncStatus()
                }
            }
        }
    }

}
