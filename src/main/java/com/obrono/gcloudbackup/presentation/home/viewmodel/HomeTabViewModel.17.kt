package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.DeleteLocalFilesOnlyUseCase
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteOption
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.DeleteResult
import com.obrono.gcloudbackup.domain.usecase.userfiles.model.UndoDeleteOperation
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Home Tab ViewModel - Handles tab-specific UI state and operations
 * Responsibilities:
 * - Settings state management
 * - Backup/Sync UI states
 * - User interface settings
 * - Error display management
 * - Account and device status checking
 */
class HomeTabViewModel(
    private val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getFileCountUseCase: GetFileCountUseCase,
    private val getTotalFileCountUseCase: GetTotalFileCountUseCase,
    private val getStorageUsedUseCase: GetStorageUsedUseCase,
    private val getTotalStorageUseCase: GetTotalStorageUseCase,
    private val isAccountInValidStateUseCase: IsAccountInValidStateUseCase,
    private val isBackupOnWiFiUseCase: IsBackupOnWiFiUseCase,
    private val isFirstBackupNeededUseCase: IsFirstBackupNeededUseCase,
    private val getFileBeingUploadedUseCase: GetFileBeingUploadedUseCase,
    private val deleteFilesUseCase: DeleteFilesUseCase,
    private val deleteLocalFilesOnlyUseCase: DeleteLocalFilesOnlyUseCase,
    private val checkPhotoSizesUseCase: CheckPhotoSizesUseCase,
    private val backupServiceManager: BackupServiceManager,
    private val albumsUseCase: AlbumsUseCase
) : ViewModel() {

    // Error handling
    private val _uploadError = MutableStateFlow<ErrorInfo?>(null)
    val uploadError: StateFlow<ErrorInfo?> = _uploadError


    // Sync state
    private val _syncStatus = MutableStateFlow<SyncState?>(null)

    // Delete operation results
    private val _deleteResult = MutableStateFlow<DeleteResult?>(null)


    // Undo snackbar state for the last deleted files operation
    private val _lastDeletedFiles = MutableStateFlow<List<Long>>(emptyList())
    private val _undoAvailable = MutableStateFlow(false)

    // Separate result state for undo operations
    private val _undoResult = MutableStateFlow<DeleteResult?>(null)

    private val _undoDeleteOperation = MutableStateFlow<UndoDeleteOperation?>(null)

    // Snackbar visibility state
    private val _showUndoSnackbar = MutableStateFlow(false)

    private val _pendingBothDeleteFileIds = MutableStateFlow<List<Long>?>(null)

    private val _pendingLocalDeleteFileIds = MutableStateFlow<List<Long>?>(null)

    /**
     * Start complete backup flow status check using BackupServiceManager (public method)
     */
    // For automatic triggers
    fun startCompleteBackupFlowWithCooldown(): Boolean {
        // The current state is read only for the log line; it does not affect which checks run.
        val currentState = _syncStatus.value
        Timber.d("HomeTabViewModel: startCompleteBackupFlowWithCooldown() called, current state: $currentState")
        
        // Mark as automatic trigger - respects all cooldowns
        viewModelScope.launch {

            // STEP 1: Check if any backup is already running
            if (backupServiceManager.isAnyBackupRunning()) {
                Timber.d("HomeTabViewModel: Backup already running, ignoring automatic request")
                return@launch
            }

            // STEP 2: Check cooldown - try later if needed
            if (!backupServiceManager.isCompleteBackupFlowCooldownElapsed()) {
                val remainingTime = backupServiceManager.getRemainingCooldownTime()
                Timber.d("HomeTabViewModel: Complete backup flow cooldown not elapsed, remaining: ${remainingTime}ms")
                return@launch
            }

            // STEP 3: Check account and device status
            val accountError = checkAccountAndDeviceStatus()
            // Only the first failing check is published. An account error hides any
            // backup-condition error, because the conditions are never checked after it.
            if (accountError != null) {
                Timber.w("HomeTabViewModel: Cannot start automatic backup flow - ${accountError.message}")
                _uploadError.value = accountError
                return@launch
            }

            // STEP 4: Check backup conditions
            val conditionsError = checkBackupConditions()
            if (conditionsError != null) {
                Timber.w("HomeTabViewModel: Cannot start automatic backup - ${conditionsError.message}")
                _uploadError.value = conditionsError
                return@launch
            }

            // STEP 5: Start complete backup flow with cooldown (automatic trigger)
            val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
            val backupType = if (smartBackupEnabled) "smart" else "user"

            Timber.d("HomeTabViewModel: Starting chained backup flow with cooldown check (automatic, type=$backupType)")
            // Automatic trigger - cooldown is respected
            val started = backupServiceManager.executeChainedBackup(
                context = context,
                backupTypeSequence = backupType,
                source = "HomeTabViewModel.automatic",
                isManualAction = false
            )
            
            if (started) {
                Timber.d("HomeTabViewModel: ✅ Complete backup flow started successfully (automatic)")
            } else {
                Timber.d("HomeTabViewModel: ⚠️ Complete backup flow not started (automatic) - cooldown or already running")
            }

        }
        
        // This returns true as soon as the coroutine is launched, before any check runs, so
        // callers cannot learn from it whether a backup started. Check failures only reach the UI
        // through uploadError.
        return true // Always return true - error messages will be handled separately
    }


    // Delete operations with undo support
    fun deleteFiles(fileIds: List<Long>, deleteOption: DeleteOption) {
        viewModelScope.launch {
            when (deleteOption) {
                DeleteOption.DeleteBoth -> {
                    // Store file IDs for potential undo
                    _pendingBothDeleteFileIds.value = fileIds
                    // The other option's list is set to an empty list here. Failure and
                    // clearDeleteResult() set these lists to null instead.
                    _pendingLocalDeleteFileIds.value = emptyList() // Clear any pending local deletion
                }
                DeleteOption.LocalFileOnly -> {
                    // Store files for local deletion undo tracking
                    _pendingLocalDeleteFileIds.value = fileIds
                    _pendingBothDeleteFileIds.value = emptyList() // Clear any pending both deletion
                }
            }

            // Every emitted result, not just the last one, overwrites _deleteResult. Each emission
            // also launches a separate album sync.
            deleteFilesUseCase(fileIds, deleteOption).collect { result ->
                _deleteResult.value = result

                // Handle different deletion types
                when (deleteOption) {
                    DeleteOption.DeleteBoth -> {
                        when (result) {
                            is DeleteResult.Success -> {
                                // Delete BOTH cloud and local files
                                // Refresh stats; no undo snackbar for this deletion
                                refreshLocalStats()
                            }
                            is DeleteResult.Failure -> {
                                // Clear undo tracking on failure
                                _pendingBothDeleteFileIds.value = null
                            }
                            else -> {
                                // Other result types - clear undo tracking
                                _pendingBothDeleteFileIds.value = null
                                // An unrecognised result clears both pending lists, not only the
                                // one for this option.
                                _pendingLocalDeleteFileIds.value = null
                            }
                        }
                    }
                    DeleteOption.LocalFileOnly -> {
                        when (result) {
                            is DeleteResult.Success -> {
                                // Delete ONLY local files - cloud copies remain
                                // Show undo snackbar since no cloud copies were deleted
                                handleLocalDeletionSuccess(fileIds, result)
                            }
                            is DeleteResult.Failure -> {
                                // Clear undo tracking on failure
                                _pendingLocalDeleteFileIds.value = null
                            }
                            else -> {
                                // Other result types - clear undo tracking
                                _pendingBothDeleteFileIds.value = null
                                _pendingLocalDeleteFileIds.value = null
                            }
                        }
                    }
                }

                // After deleting user files, sync albums to clean up orphaned backup albums
                syncAlbumsAfterDeletion()
            }
        }
    }

    /**
     * Check if the specified files exist locally
     */
    suspend fun checkFilesExistLocally(fileIds: List<Long>): Map<Long, Boolean> {
        return try {
            deleteLocalFilesOnlyUseCase.checkFilesExistLocally(fileIds)
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking local file existence")
            // A failed lookup maps every id to false. areAllFilesCloudOnly() then reports true,
            // because its own catch only sees exceptions thrown outside this call.
            fileIds.associateWith { false }
        }
    }

    /**
     * Check if files are cloud-only (all files have no local copies)
     */
    suspend fun areAllFilesCloudOnly(fileIds: List<Long>): Boolean {
        return try {
            // An empty list returns false rather than the vacuous true, so an empty selection is
            // never treated as cloud-only.
            if (fileIds.isEmpty()) {
                Timber.w("HomeTabViewModel: areAllFilesCloudOnly called with empty file list")
                return false
            }
            
            Timber.d("HomeTabViewModel: Checking if ${fileIds.size} files are cloud-only: $fileIds")
            
            val existenceMap = checkFilesExistLocally(fileIds)
            Timber.d("HomeTabViewModel: File existence map: $existenceMap")
            
            // Files are cloud-only if ALL selected files have no local copies
            val hasAnyLocalFile = existenceMap.values.any { exists -> exists }
            val areAllCloudOnly = !hasAnyLocalFile
            
            Timber.d("HomeTabViewModel: hasAnyLocalFile=$hasAnyLocalFile, allCloudOnly=$areAllCloudOnly")
            
            areAllCloudOnly
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking if files are cloud-only")
            false // Error means treat as having local files (show selection dialog)
        }
    }

    /**
     * Sync albums after file deletion to clean up orphaned backup albums
     */
    private fun syncAlbumsAfterDeletion() {
        // This runs on its own in viewModelScope. Callers are not suspended while it runs, and
        // errors are only logged, so a failed album sync never changes the delete or undo result.
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Syncing albums after file deletion")
                val result = albumsUseCase.syncUserAlbums()

                result.collect { albumResult ->
                    when (albumResult) {
                        is AlbumResult.Success<*> -> {
                            Timber.d("HomeTabViewModel: Album sync successful: ${albumResult.message}")
                        }
                        is AlbumResult.Failure -> {
                            Timber.w("HomeTabViewModel: Album sync failed: ${albumResult.error}")
                        }
                        else -> {
                            Timber.d("HomeTabViewModel: Album sync result: $albumResult")
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Exception syncing albums after deletion")
            }
        }
    }

    /**
     * Undo the last delete operation (single-use)
     */
    fun undoLastDelete() {
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Attempting to undo last delete operation")
                
                // Only Success changes state. A Failure result is only logged, while a thrown
                // exception is published to _undoResult, not to _deleteResult.
                deleteLocalFilesOnlyUseCase.undoLastDelete().collect { result ->
                    when (result) {
                        is LocalFileOperationResult.Success -> {
                            Timber.d("HomeTabViewModel: Undo successful")
                            
                            // Clear undo state immediately (single use)
                            _lastDeletedFiles.value = emptyList()
                            _undoAvailable.value = false
                            
                            // Refresh stats to reflect restored files
                            refreshLocalStats()
                            
                            // Sync albums to include restored files
                            syncAlbumsAfterDeletion()
                        }
                        is LocalFileOperationResult.Failure -> {
                            Timber.w("HomeTabViewModel: Undo failed: ${result.error}")
                            // Don't clear undo state on failure - let user try again
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "HomeTabViewModel: Error during undo operation")
                _undoResult.value = DeleteResult.Failure(ErrorHandler.mapException(e).message)
            }
        }
    }

    /**
     * Dismiss the undo snackbar
     */
    fun dismissUndoSnackbar() {
        // This hides the snackbar only. _lastDeletedFiles and _undoAvailable stay as they are, so
        // undoLastDelete() can still be called afterwards.
        _showUndoSnackbar.value = false
        _undoDeleteOperation.value = null
    }

    /**
     * Clear delete result messages
     */
    fun clearDeleteResult() {
        // Clearing the result also drops both pending id lists to null, so any undo tracking for
        // the last delete is lost here.
        _deleteResult.value = null
        // Clear pending deletion tracking when result is cleared
        _pendingBothDeleteFileIds.value = null
        _pendingLocalDeleteFileIds.value = null
    }

    /**
     * Clear undo result messages
     */
    fun clearUndoResult() {
        _undoResult.value = null
    }

}
