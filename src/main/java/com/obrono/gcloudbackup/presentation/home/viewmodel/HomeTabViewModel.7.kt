package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.util.LruCache
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.home.model.PhotoModel
import com.obrono.gcloudbackup.presentation.home.model.PhotoViewerSnapshot
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.SyncEventBus
import com.obrono.gcloudbackup.util.WorkManagerHelper
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Merges backup events, sync events and WorkManager state for "sync_files_work" into the upload
 * and sync state flows shown on the home tab.
 */
@HiltViewModel
class HomeTabViewModel @Inject constructor(
    private val workManagerHelper: WorkManagerHelper,
    private val eventBus: BackupEventBus,
    private val syncEventBus: SyncEventBus,
    private val networkConnectivityManager: NetworkConnectivityManager,
) : ViewModel() {

    // Sorted photo caches
    private var cacheVersion = 0L
    private var cachedSortedAllPhotos: List<PhotoModel>? = null
    private var cachedSortedFavorites: List<PhotoModel>? = null
    private var cachedSortedImages: List<PhotoModel>? = null
    private var cachedSortedVideos: List<PhotoModel>? = null
    private var lastDatabaseVersion = 0

    // Initialized in the constructor
    private val _uploadStatus: MutableStateFlow<UploadStatus>
    private val _isUploading: MutableStateFlow<Boolean>
    private val _syncStatus: MutableStateFlow<SyncState>
    private val cachedPhotoGroups: MutableMap<String, List<PhotoDateGroup>>
    /**
     * The snapshot cache is keyed by Long and is fully evicted both on low memory and when all
     * caches are cleared.
     */
    private val snapshotCache: LruCache<Long, PhotoViewerSnapshot>
    private val _cacheReady: MutableStateFlow<Boolean>

    // Track if operations were interrupted by network loss
    private var wasOperationInterruptedByNetwork = false
    /**
     * Only "sync" and "upload" lead to a retry in handleNetworkReconnected. Both retry through
     * startUpload.
     */
    private var interruptedOperationType: String? = null

    /**
     * Automatically resumes paused operations when network connection is restored.
     * 
     * Steps:
     * 1. Check if there were any operations that were interrupted by network loss
     * 2. If yes, update sync status from NETWORK_LOST to IDLE (ready to retry)
     * 3. Based on the interrupted operation type, attempt to resume appropriate operation
     * 4. Reset the network interruption tracking flags
     */
    private fun handleNetworkReconnected() {
        Timber.d("NETWORK_DEBUG: Network reconnected - wasInterrupted=$wasOperationInterruptedByNetwork, type=$interruptedOperationType")
        
        viewModelScope.launch {
            // Nothing happens unless an interruption was recorded. The flags are cleared only
            // after the delay and any retry, and they are cleared even for an unrecognised type.
            if (wasOperationInterruptedByNetwork) {
                // Update sync status to indicate we're ready to retry
                if (_syncStatus.value == SyncState.NETWORK_LOST) {
                    // Only NETWORK_LOST is moved to IDLE; ERROR or COMPLETED are left as they are.
                    updateSyncStatus(SyncState.IDLE, "NetworkReconnected")
                }
                
                // Resume the interrupted operation based on its type after a short delay
                when (interruptedOperationType) {
                    "sync" -> {
                        Timber.d("NETWORK_DEBUG: Auto-retrying sync after network reconnection")
                        // Waits one second after reconnection before retrying.
                        delay(1000)
                        startUpload()
                    }
                    "upload" -> {
                        Timber.d("NETWORK_DEBUG: Auto-retrying upload after network reconnection")
                        delay(1000)
                        startUpload()
                    }
                }
                
                // Reset tracking flags
                wasOperationInterruptedByNetwork = false
                interruptedOperationType = null
            }
        }
    }


    // ------------------------------
    // Cache management
    // ------------------------------
    
    private fun clearAllCaches() {
        // All sorted lists, the snapshot cache and both version counters reset together, and
        // _cacheReady goes false until the caches are rebuilt.
        cachedSortedAllPhotos = null
        cachedSortedFavorites = null
        cachedSortedImages = null
        cachedSortedVideos = null
        snapshotCache.evictAll()
        _cacheReady.value = false
        cacheVersion = 0L
        lastDatabaseVersion = 0
    }
    
    // Memory pressure handling - only clear non-essential caches
    fun onLowMemory() {
        Timber.w("HomeTabViewModel: Low memory detected, clearing non-essential caches")
        // cachedSortedAllPhotos, cacheVersion and _cacheReady are kept, so the main list stays
        // usable without a full reload.
        cachedSortedFavorites = null
        cachedSortedImages = null
        cachedSortedVideos = null
        snapshotCache.evictAll()
        // cachedPhotoGroups is guarded by its own monitor, so it is cleared under that lock.
        synchronized(cachedPhotoGroups) { cachedPhotoGroups.clear() }
        Timber.d("HomeTabViewModel: Cleared non-essential caches, kept main sorted list")
    }

    // ------------------------------
    // WorkManager integration and event bus listener
    // ------------------------------
    
    private fun listenForBackupEvents() {
        viewModelScope.launch {
            Timber.d("HomeTabViewModel: Starting to listen for backup events")
            // The collection runs until viewModelScope is cancelled when the ViewModel is cleared.
            eventBus.events.collect { event ->
                Timber.d("HomeTabViewModel: Received backup event: $event")
                when (event) {
                    is BackupEvent.Started -> {
                        Timber.d("HomeTabViewModel: Backup started event received")
                        _isUploading.value = true
                        // Progress restarts at 0 of 0 bytes until the first Progress event.
                        _uploadStatus.value = UploadStatus.Uploading(0, 0)
                    }
                    
                    is BackupEvent.Progress -> {
                        Timber.d("HomeTabViewModel: Backup progress event received")
                        // Convert domain UploadStatus to presentation UploadStatus
                        val presentationStatus = when (val domainStatus = event.uploadStatus) {
                            is com.obrono.gcloudbackup.presentation.service.model.UploadStatus.Uploading -> {
                                UploadStatus.Uploading(
                                    uploadedBytes = event.uploadedBytes,
                                    totalBytes = event.totalBytes,
                                    fileName = domainStatus.fileName
                                )
                            }
                            is com.obrono.gcloudbackup.presentation.service.model.UploadStatus.Success -> {
                                UploadStatus.Success(event.totalBytes)
                            }
                            is com.obrono.gcloudbackup.presentation.service.model.UploadStatus.Failure -> {
                                UploadStatus.Failure(domainStatus.errorMessage)
                            }
                            else -> {
                                // Default to uploading with progress
                                UploadStatus.Uploading(
                                    uploadedBytes = event.uploadedBytes,
                                    totalBytes = event.totalBytes,
                                    fileName = "Unknown"
                                )
                            }
                        }
                        _uploadStatus.value = presentationStatus
                    }
                    
                    is BackupEvent.Finished -> {
                        Timber.d("HomeTabViewModel: Backup finished event received")
                        _isUploading.value = false
                        // Finished reports Success with 0 bytes rather than the last total.
                        _uploadStatus.value = UploadStatus.Success(0)
                        // A backup that finishes during a sync or a network loss must not claim
                        // COMPLETED. That would hide the sync still in progress or the lost
                        // connection.
                        if (_syncStatus.value != SyncState.NETWORK_LOST && 
                            _syncStatus.value != SyncState.SYNCING) {
                            updateSyncStatus(SyncState.COMPLETED, "BackupFinished")
                        }
                        // Reload all photos to show the newly uploaded ones
                        viewModelScope.launch { loadAllPhotos() }
                    }
                    
                    is BackupEvent.Stopped -> {
                        Timber.d("HomeTabViewModel: Backup stopped event received")
                        _isUploading.value = false
                        _uploadStatus.value = UploadStatus.Idle
                        // Sync state is left unchanged
                    }
                    
                    is BackupEvent.Error -> {
                        Timber.d("HomeTabViewModel: Backup error event received")
                        // If there's a network error message and that's why we're in NETWORK_LOST state, 
                        // don't override the state
                        if (event.message == "Network connection lost" && _syncStatus.value == SyncState.NETWORK_LOST) {
                            Timber.d("HomeTabViewModel: Ignoring network error during NETWORK_LOST state")
                        } else {
                            _isUploading.value = false
                            _uploadStatus.value = UploadStatus.Idle
                            Timber.d("HomeTabViewModel: Setting upload status to Idle")
                            // Sync state is left unchanged on error
                        }
                    }
                }
            }
        }
    }

private fun listenForSyncEvents() {
    viewModelScope.launch {
        // Started sets SYNCING from any state, including NETWORK_LOST.
        syncEventBus.events.collect { event ->
            when (event) {
                is SyncEvent.Started -> {
                    Timber.d("HomeTabViewModel: Sync started event received")
                    updateSyncStatus(SyncState.SYNCING, "SyncEventBus-Started")
                }
                is SyncEvent.Finished -> {
                    Timber.d("HomeTabViewModel: Sync finished event received")
                    // A network recovery message during NETWORK_LOST state does not override the state
                    if (event.message == "Network connection restored" && _syncStatus.value == SyncState.NETWORK_LOST) {
                        Timber.d("HomeTabViewModel: Ignoring network recovery message during NETWORK_LOST state")
                        // Don't change the state - keep NETWORK_LOST
                    } else {
                        updateSyncStatus(SyncState.COMPLETED, "SyncEventBus-Finished")
                        // The upload state is reset only after loadAllPhotos returns, so the UI
                        // shows the reloaded list before the uploading indicator clears.
                        viewModelScope.launch {
                            loadAllPhotos()
                            _uploadStatus.value = UploadStatus.Idle
                            _isUploading.value = false
                        }
                    }
                }
                is SyncEvent.Stopped -> {
                    Timber.d("HomeTabViewModel: Sync stopped event received")
                    viewModelScope.launch {
                        loadAllPhotos()
                        _uploadStatus.value = UploadStatus.Idle
                        _isUploading.value = false
                        // IDLE is set last, after the reload and upload reset in this coroutine.
                        updateSyncStatus(SyncState.IDLE, "SyncEventBus-Stopped")
                    }
                }
                is SyncEvent.Error -> {
                    Timber.d("HomeTabViewModel: Sync error event received")
                    // If there's a network error message and that's why we're in NETWORK_LOST state, 
                    // don't override the state
                    if (event.message == "Network connection lost" && _syncStatus.value == SyncState.NETWORK_LOST) {
                        Timber.d("HomeTabViewModel: Ignoring network error during NETWORK_LOST state")
                        // Don't change the state - keep NETWORK_LOST
                    } else {
                        // Every sync error except the network-lost case during NETWORK_LOST
                        // becomes ERROR.
                        updateSyncStatus(SyncState.ERROR, "SyncEventBus-Error")
                    }
                }
            }
        }
    }
}

private fun checkForRunningSyncWork() {
    viewModelScope.launch {
        Timber.d("HomeTabViewModel: Starting to observe WorkManager for sync work")
        // This must match the unique work name that checkCurrentSyncStatus queries, or the two
        // checks would watch different work.
        workManagerHelper.getWorkInfoFlow("sync_files_work")
            .collect { workInfoList ->
                Timber.d("HomeTabViewModel: WorkInfo flow updated - found ${workInfoList.size} sync works")
                
                // ENQUEUED work counts as running only while connected. Without that check, work
                // still waiting for the network would show SYNCING before it can start.
                val runningWork = workInfoList.firstOrNull { workInfo ->
                    workInfo.state == WorkInfo.State.RUNNING ||
                    (workInfo.state == WorkInfo.State.ENQUEUED && networkConnectivityManager.isCurrentlyConnected())
                }
                
                if (runningWork != null) {
                    Timber.d("HomeTabViewModel: Found running/enqueued sync work, WorkInfo flow detected change")
                    // This observer only ever moves the state to SYNCING. Leaving SYNCING is left
                    // to the sync event bus.
                    if (_syncStatus.value != SyncState.SYNCING) {
                        Timber.d("HomeTabViewModel: Updating sync state to SYNCING based on WorkInfo flow")
                        updateSyncStatus(SyncState.SYNCING, "WorkInfoFlow-Running")
                    }
                } else {
                    Timber.d("HomeTabViewModel: No running sync work found in WorkInfo flow update")
                    // Note: We don't automatically set to IDLE here because the event bus handles that
                }
            }
    }
}

// Centralized method to update sync status with logging
private fun updateSyncStatus(newState: SyncState, source: String) {
    // MutableStateFlow already drops an equal value, so this comparison only separates the two log
    // messages.
    val oldState = _syncStatus.value
    if (oldState != newState) {
        Timber.d("HomeTabViewModel: Sync status changing from $oldState to $newState (source: $source)")
        _syncStatus.value = newState
    } else {
        Timber.d("HomeTabViewModel: Sync status remains $newState (source: $source)")
    }
}

// Method to manually check and update current sync status
fun checkCurrentSyncStatus() {
    viewModelScope.launch {
        Timber.d("HomeTabViewModel: Manually checking current sync status")
        
        try {
            // This is a one-shot read, unlike the flow observed in checkForRunningSyncWork. Any
            // exception is logged and leaves all state unchanged.
            val workInfoList = workManagerHelper.getWorkInfos("sync_files_work")
            val isNetworkConnected = networkConnectivityManager.isCurrentlyConnected()
            
            val hasRunningWork = workInfoList.any { workInfo ->
                workInfo.state == WorkInfo.State.RUNNING ||
                (workInfo.state == WorkInfo.State.ENQUEUED && isNetworkConnected)
            }
            
            Timber.d("HomeTabViewModel: Manual check - found ${workInfoList.size} sync works, any running: $hasRunningWork, network: $isNetworkConnected")
            
            val currentSyncState = _syncStatus.value
            Timber.d("HomeTabViewModel: Current sync status before check: $currentSyncState")
            
            // Like the flow observer, this can only set SYNCING and never clears it.
            if (hasRunningWork) {
                if (currentSyncState != SyncState.SYNCING) {
                    Timber.d("HomeTabViewModel: Manual check detected running sync, updating UI state to SYNCING")
                    updateSyncStatus(SyncState.SYNCING, "ManualCheck-Running")
                } else {
                    Timber.d("HomeTabViewModel: Manual check - sync already running and state is correct")
                }
            } else {
                // The state is not reset to IDLE here
                if (currentSyncState == SyncState.SYNCING) {
                    Timber.d("HomeTabViewModel: Manual check - no sync work running but state shows SYNCING, keeping state for event bus handling")
                } else {
                    Timber.d("HomeTabViewModel: Manual check - no sync running and state is IDLE, all good")
                }
            }
            
            Timber.d("HomeTabViewModel: Current sync status after check: ${_syncStatus.value}")
            Timber.d("HomeTabViewModel: Current upload status: ${_uploadStatus.value}")
            Timber.d("HomeTabViewModel: Is uploading: ${_isUploading.value}")
            
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error checking current sync status")
        }
    }
}

}
