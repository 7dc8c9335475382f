/*
 * Backs a call-log restore screen by keeping one immutable UI state in a StateFlow that every
 * action rewrites through update and copy. Creation starts three things: loading the backup list,
 * loading the user's devices, and checking the call-log permissions. Picking a device or "show
 * all" records the filter and reloads the list through the matching use case. The selection set
 * drives the selected count and total size. A single restore streams progress from the restore use
 * case into the state and, on success, reloads the list with the current device filter. Loading
 * and restore each keep their Job, so a new call cancels the previous one, and onCleared cancels
 * both.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice
import com.obrono.gcloudbackup.domain.usecase.restore.GetCallLogsBackupsByDeviceIdUseCase
import com.obrono.gcloudbackup.domain.usecase.restore.GetCallLogsBackupsUseCase
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class CallLogsRestoreViewModel @Inject constructor(
    application: Application,
    private val getCallLogsBackupsUseCase: GetCallLogsBackupsUseCase,
    private val getCallLogsBackupsByDeviceIdUseCase: GetCallLogsBackupsByDeviceIdUseCase,
    private val getUserDeviceFromDB: GetUserDevicesFromDB,
    private val mapUserDeviceToUiDevice: MapUserDeviceToUiDevice,
    private val restoreCallLogsUseCase: RestoreCallLogsUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager,
) : AndroidViewModel(application) {

    /**
     * Every change goes through update with copy, so each write keeps the fields it does not
     * touch, even when several coroutines write at once.
     */
    private val _uiState = MutableStateFlow(CallLogsRestoreUiState())
    val uiState: StateFlow<CallLogsRestoreUiState> = _uiState.asStateFlow()
    
    // Network connectivity state for reactive UI
    val isConnected: StateFlow<Boolean> = networkConnectivityManager.isConnected()

    /**
     * This mutable list is the working copy of the permission dialog queue. After each change it
     * is published into the state as a toList snapshot, so the UI never holds the list that is
     * being changed.
     */
    private val _visiblePermissionDialogQueue = mutableListOf<String>()

    /**
     * Kept so that a new loadItems or restore call can cancel the flow collection still running
     * from the previous call.
     */
    private var loadItemsJob: Job? = null
    private var restoreJob: Job? = null

    /**
     * Property initializers run before this block, so _uiState exists here. loadItems and
     * loadDevices only launch coroutines and return at once, so checkPermissions runs without
     * waiting for either load.
     */
    init {
        loadItems()
        loadDevices()
        checkPermissions()
    }

    /**
     * Network failures, found on the exception itself or, for UnknownHost and Socket, on its
     * direct cause, become the localized no-internet string. Any other error shows its own
     * message, or defaultMessage when that message is null.
     */
    private fun getErrorMessage(e: Exception, defaultMessage: String): String {
        return when {
            e is UnknownHostException ||
            e is SocketException ||
            e is SocketTimeoutException ||
            e is ConnectException ||
            e.cause is UnknownHostException ||
            e.cause is SocketException ->
                getApplication<Application>().getString(
                    R.string.no_internet_connection_available
                )
            else -> e.message ?: defaultMessage
        }
    }

    private fun checkPermissions() {
        val hasWritePermission = ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.WRITE_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED
        val hasReadPermission = ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.READ_CALL_LOG
        ) == PackageManager.PERMISSION_GRANTED
        
        // A single flag covers both permissions, so it is true only when write and read are both
        // granted.
        _uiState.update { 
            it.copy(hasWriteCallLogPermission = hasWritePermission && hasReadPermission)
        }
    }

    /**
     * The caller's one boolean overwrites the combined flag, and the permission dialog flag is
     * closed at the same time.
     */
    fun onPermissionResult(isGranted: Boolean) {
        Timber.d("onPermissionResult called with isGranted: $isGranted")
        _uiState.update {
            it.copy(
                hasWriteCallLogPermission = isGranted,
                showPermissionDialog = false
            )
        }
    }

    fun showPermissionDialog(permission: String = Manifest.permission.WRITE_CALL_LOG) {
        // Duplicate requests are ignored, so each permission appears at most once in the queue.
        // The queue is first in, first out, and dismissDialog removes its head.
        if (!_visiblePermissionDialogQueue.contains(permission)) {
            _visiblePermissionDialogQueue.add(permission)
            _uiState.update {
                it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList())
            }
        }
    }

    fun dismissDialog() {
        if (_visiblePermissionDialogQueue.isNotEmpty()) {
            // Removes only the oldest entry; on an empty queue nothing happens and the state is
            // not touched.
            _visiblePermissionDialogQueue.removeAt(0)
            _uiState.update {
                it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList())
            }
        }
    }

    /**
     * Unlike dismissDialog, this empties the whole queue and also clears showPermissionDialog.
     */
    fun hidePermissionDialog() {
        _visiblePermissionDialogQueue.clear()
        _uiState.update {
            it.copy(
                showPermissionDialog = false,
                visiblePermissionDialogQueue = emptyList()
            )
        }
    }

    /**
     * A null deviceId loads backups from all devices. collect suspends for as long as the flow
     * emits, and each emission replaces the item list and clears both the loading flag and the
     * error.
     */
    fun loadItems(deviceId: Int? = null) {
        loadItemsJob?.cancel()
        loadItemsJob = viewModelScope.launch {
            try {
                _uiState.update { it.copy(isLoading = true, error = null) }
                
                if (deviceId != null) {
                    getCallLogsBackupsByDeviceIdUseCase(deviceId).collect { items ->
                        _uiState.update { 
                            it.copy(
                                items = items, 
                                isLoading = false,
                                error = null
                            ) 
                        }
                    }
                } else {
                    getCallLogsBackupsUseCase().collect { items ->
                        _uiState.update { 
                            it.copy(
                                items = items, 
                                isLoading = false,
                                error = null
                            ) 
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that a cancel from a newer loadItems call or from onCleared is not
                // shown to the user as a load error.
                throw e
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(
                        isLoading = false, 
                        error = getErrorMessage(e, "Failed to load call logs")
                    ) 
                }
            }
        }
    }
    
    /**
     * The filter is stored before the reload, so the list refresh after a successful restore uses
     * the same device.
     */
    fun onDeviceSelected(deviceId: Int) {
        _uiState.update { it.copy(selectedDeviceId = deviceId) }
        loadItems(deviceId)
    }
    
    fun onShowAllSelected() {
        _uiState.update { it.copy(selectedDeviceId = null) }
        loadItems(null)
    }

    /**
     * This job is not stored, and it runs only once, from init; isLoadingDevices is cleared on
     * both the success path and the error path.
     */
    private fun loadDevices() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDevices = true) }
            try {
                val devices = getUserDeviceFromDB()
                _uiState.update { 
                    it.copy(
                        devices = devices.map { device -> mapUserDeviceToUiDevice(device) }, 
                        isLoadingDevices = false
                    ) 
                }
            } catch (e: Exception) {
                _uiState.update { 
                    it.copy(
                        isLoadingDevices = false, 
                        devicesError = getErrorMessage(e, "Failed to load devices")
                    ) 
                }
            }
        }
    }

    /**
     * Example: with {"a","b"} selected, toggling "b" gives {"a"} and toggling "c" gives
     * {"a","b","c"}.
     */
    fun toggleItemSelection(itemId: String) {
        val currentSelected = _uiState.value.selectedItemIds
        val newSelected = if (currentSelected.contains(itemId)) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }
        updateSelectionState(newSelected)
    }

    fun selectAll() {
        // Only ids of items currently loaded are selected.
        val allIds = _uiState.value.items.map { it.id }.toSet()
        updateSelectionState(allIds)
    }

    fun deselectAll() {
        updateSelectionState(emptySet())
    }

    /**
     * Count and size are both recomputed from the full set on every change. An id with no loaded
     * item adds to the count but not to the size: {"1","9"} over items 1 (size 100) and 2 (size
     * 50) gives count 2 and totalSize 100.
     */
    private fun updateSelectionState(selectedIds: Set<String>) {
        val items = _uiState.value.items
        val selectedCount = selectedIds.size
        val selectedSize = items
            .filter { it.id in selectedIds }
            .sumOf { it.size }

        _uiState.update { 
            it.copy(
                selectedItemIds = selectedIds,
                selectedCount = selectedCount,
                totalSize = selectedSize
            )
        }
    }

    /**
     * If there is no connection, only restoreError is set and restoreJob is left alone, so a
     * restore already running keeps going.
     */
    fun startSingleRestore(fileId: String) {
        // Check network connectivity before proceeding
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            _uiState.update { 
                it.copy(
                    restoreError = getApplication<Application>().getString(R.string.no_internet_connection_available)
                ) 
            }
            return
        }
        
        Timber.d("startSingleRestore called with fileId: $fileId - permissions already checked by UI")
        
        // Permissions are checked in the UI layer
        startSingleRestoreInternal(fileId)
    }
    
    private fun startSingleRestoreInternal(fileId: String) {
        Timber.d("startSingleRestoreInternal called with fileId: $fileId")
        // Only one restore collects at a time; starting a new one cancels the one in progress.
        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                Timber.d("Setting isRestoring = true")
                // Clears the previous error and completion result, so the UI does not show stale
                // results while the new restore runs.
                _uiState.update { 
                    it.copy(
                        isRestoring = true,
                        restoreError = null,
                        showPermissionDialog = false,
                        restoreCompleted = false
                    ) 
                }
                
                // Convert string ID to long ID for the use case
                val longFileId = fileId.toLongOrNull()
                // A non-numeric id such as "abc" gives null and ends the restore here without
                // calling the use case, while "42" becomes 42L.
                if (longFileId == null) {
                    Timber.e("Invalid file ID: $fileId (cannot convert to Long)")
                    _uiState.update { 
                        it.copy(
                            isRestoring = false,
                            restoreError = "Invalid file ID"
                        ) 
                    }
                    return@launch
                }
                
                Timber.d("Converted fileId to Long: $longFileId")
                
                Timber.d("Calling restoreCallLogsUseCase with fileIds: [$longFileId]")
                // The use case takes a list, and this call sends a one-element list.
                restoreCallLogsUseCase(listOf(longFileId)).collect { progress ->
                    Timber.d("RestoreProgress: phase=${progress.phase}, progress=${progress.current}/${progress.total}, message='${progress.message}'")
                    
                    // isRestoring stays true for every phase except COMPLETED.
                    _uiState.update { 
                        it.copy(
                            restoreProgress = progress,
                            isRestoring = progress.phase != RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED
                        )
                    }
                    
                    // Handle completion
                    if (progress.phase == RestoreCallLogsUseCase.RestoreProgress.Phase.COMPLETED) {
                        // A COMPLETED phase counts as a failure only when its message contains
                        // "failed", in any case, such as "Restore FAILED"; any other message
                        // counts as success.
                        if (progress.message.contains("failed", ignoreCase = true)) {
                            Timber.e("Restore failed: ${progress.message}")
                            _uiState.update { 
                                it.copy(
                                    isRestoring = false,
                                    restoreError = progress.message
                                ) 
                            }
                        } else {
                            Timber.d("Restore completed successfully: ${progress.message}")
                            // After a success the list is reloaded with the current device filter.
                            // That cancels any load still running, but not this restore job.
                            _uiState.update { 
                                it.copy(
                                    isRestoring = false,
                                    restoreCompleted = true
                                ) 
                            }
                            // Refresh the items list to show updated state
                            loadItems(_uiState.value.selectedDeviceId)
                        }
                    }
                }
            } catch (e: CancellationException) {
                // Rethrown so that cancelRestore or a newer restore is not reported as an error;
                // cancelRestore writes its own CANCELLED state instead.
                throw e
            } catch (e: Exception) {
                Timber.e(e, "Exception in startSingleRestoreInternal: ${e.message}")
                _uiState.update { 
                    it.copy(
                        isRestoring = false,
                        restoreError = getErrorMessage(e, "Restore failed")
                    ) 
                }
            }
        }
    }
    
    /**
     * Resets every restore field, including restoreProgress, which goes back to null.
     */
    fun clearRestoreState() {
        _uiState.update { 
            it.copy(
                isRestoring = false,
                restoreError = null,
                restoreCompleted = false,
                restoreProgress = null
            ) 
        }
    }
    
    fun clearRestoreError() {
        _uiState.update { 
            it.copy(restoreError = null) 
        }
    }
    
    fun clearRestoreCompleted() {
        _uiState.update { 
            it.copy(restoreCompleted = false) 
        }
    }
    
    /**
     * cancel only requests cancellation, and the CANCELLED state is written right away without
     * waiting for the job to stop. isCancelling is set and cleared within this one call, and a
     * StateFlow keeps only its latest value, so collectors may never see it as true.
     */
    fun cancelRestore() {
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: cancelRestore() called")
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: restoreJob = $restoreJob, isActive = ${restoreJob?.isActive}")
        _uiState.update { 
            it.copy(
                isCancelling = true
            ) 
        }
        restoreJob?.cancel()
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: restoreJob.cancel() completed")
        
        // Update progress state to show cancellation immediately
        _uiState.update { 
            it.copy(
                isRestoring = false,
                isCancelling = false,
                restoreProgress = RestoreCallLogsUseCase.RestoreProgress(
                    phase = RestoreCallLogsUseCase.RestoreProgress.Phase.CANCELLED,
                    message = "Restore cancelled by user"
                )
            ) 
        }
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: State updated with CANCELLED phase")
    }

    /**
     * Cancels both tracked jobs when the ViewModel is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadItemsJob?.cancel()
        restoreJob?.cancel()
    }
}
