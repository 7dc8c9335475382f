/*
 * Lists message backups, optionally filtered by device, and restores one chosen backup file to the
 * phone's SMS store, exposing everything the screen shows through one state flow. A restore passes
 * through startSingleRestore, which checks connectivity and selects the file;
 * checkAndRequestDefaultSmsApp, which asks for the default SMS role if needed; and
 * startSingleRestoreInternal, which runs the restore use case and turns each progress update into
 * state. When the user grants the role, onDefaultSmsAppResult or refreshDefaultSmsAppStatus
 * resumes the restore for the selected file. The SMS app that held the role before is remembered
 * so the user can be offered to hand the role back once a restore completes or is cancelled.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase
import com.obrono.gcloudbackup.domain.usecase.messages.invoke
import com.obrono.gcloudbackup.domain.usecase.restore.GetMessagesBackupsByDeviceIdUseCase
import com.obrono.gcloudbackup.domain.usecase.restore.GetMessagesBackupsUseCase
import com.obrono.gcloudbackup.presentation.restore.model.RestoreItem
import com.obrono.gcloudbackup.util.DefaultSmsAppManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import java.net.ConnectException
import java.net.SocketException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every value the screen reads lives in one MessagesRestoreUiState held by _uiState. Each method
 * changes it with update and copy, so any field a call does not name keeps its previous value.
 */
@HiltViewModel
class MessagesRestoreViewModel @Inject constructor(
    application: Application,
    private val getMessagesBackupsUseCase: GetMessagesBackupsUseCase,
    private val getMessagesBackupsByDeviceIdUseCase: GetMessagesBackupsByDeviceIdUseCase,
    private val getUserDeviceFromDB: GetUserDevicesFromDB,
    private val mapUserDeviceToUiDevice: MapUserDeviceToUiDevice,
    private val restoreMessagesUseCase: RestoreMessagesUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : AndroidViewModel(application) {

    /**
     * Holds only the latest backup-list collection. loadItems cancels the previous one first, so
     * results for an older device filter cannot overwrite items loaded for a newer one.
     */
    private var loadItemsJob: Job? = null
    /**
     * Shared by the delayed start in onDefaultSmsAppResult and by startSingleRestoreInternal, so
     * cancelRestore and onCleared stop whichever of the two is running. Each launch cancels the
     * previous job, so only the latest one is kept.
     */
    private var restoreJob: Job? = null

    // Default SMS app seen before asking the user to make this app the default.
    private var pendingPreviousDefaultSmsApp: String? = null

    /**
     * Mutable backing for uiState. Only this class writes to it; the UI sees the read-only view.
     */
    private val _uiState = MutableStateFlow(MessagesRestoreUiState())
    val uiState: StateFlow<MessagesRestoreUiState> = _uiState.asStateFlow()

    /**
     * Passed straight through from the connectivity manager for the UI to observe.
     * startSingleRestore does not use this flow; it asks isCurrentlyConnected at the moment of the
     * call.
     */
    val isConnected: StateFlow<Boolean> = networkConnectivityManager.isConnected()

    /**
     * Turns a failure into text for the user. Network exceptions, either thrown directly or as the
     * immediate cause, become the no-internet string resource. Anything else shows its own
     * message, or defaultMessage when that is null. For example, an IOException wrapping an
     * UnknownHostException maps to the no-internet text. IllegalStateException("Quota") maps to
     * "Quota".
     */
    private fun getErrorMessage(e: Exception, defaultMessage: String): String {
        return when {
            e is UnknownHostException ||
            e is SocketException ||
            e is SocketTimeoutException ||
            e is ConnectException ||
            e.cause is UnknownHostException ||
            e.cause is SocketException -> {
                getApplication<Application>().getString(R.string.no_internet_connection_available)
            }
            else -> e.message ?: defaultMessage
        }
    }
    
    /**
     * Mutable working copy of the permission dialog queue. After each change it is published to
     * state as a fresh list via toList, so the state never holds this list itself. The first entry
     * is the dialog to show next.
     */
    private val _visiblePermissionDialogQueue = mutableListOf<String>()

    /**
     * loadItems and loadDevices only launch coroutines. The two checks that follow therefore run
     * without waiting for any loading work.
     */
    init {
        loadItems()
        loadDevices()
        checkPermissions()
        checkDefaultSmsAppStatus()
    }

    /**
     * The READ_SMS grant result is what fills hasWriteSmsPermission. onPermissionResult later
     * overwrites the same field with the answer from the permission request.
     */
    private fun checkPermissions() {
        val readSmsGranted = ContextCompat.checkSelfPermission(
            getApplication(),
            Manifest.permission.READ_SMS
        ) == PackageManager.PERMISSION_GRANTED

        _uiState.update { state ->
            state.copy(
                hasWriteSmsPermission = readSmsGranted
            )
        }
    }

    /**
     * Reads role and status text together so both fields change in one state update. It runs at
     * start-up and after restoreDefaultSmsApp; refreshDefaultSmsAppStatus does the same reads and
     * can also resume a pending restore.
     */
    private fun checkDefaultSmsAppStatus() {
        val application = getApplication<Application>()
        val isDefaultSmsApp = DefaultSmsAppManager.isDefaultSmsApp(application)
        val statusMessage = DefaultSmsAppManager.getStatusMessage(application)
        
        _uiState.update { state ->
            state.copy(
                isDefaultSmsApp = isDefaultSmsApp,
                defaultSmsAppStatus = statusMessage
            )
        }
    }

    /**
     * Closes showPermissionDialog but leaves the permission dialog queue as it is; dismissDialog
     * or hidePermissionDialog empty that queue.
     */
    fun onPermissionResult(isGranted: Boolean) {
        Timber.d("onPermissionResult called with isGranted: $isGranted")

        // Update UI state
        _uiState.update { state ->
            state.copy(
                hasWriteSmsPermission = isGranted,
                showPermissionDialog = false
            )
        }
    }
    
    /**
     * Called with the user's answer to the default SMS app request raised in
     * checkAndRequestDefaultSmsApp. On a yes it records which app to hand the role back to, then,
     * if a file is selected, restarts the restore after a delay.
     */
    fun onDefaultSmsAppResult(isSetAsDefault: Boolean) {
        Timber.d("onDefaultSmsAppResult called with isSetAsDefault: $isSetAsDefault")
        
        if (isSetAsDefault) {
            // User set app as default SMS app
            val application = getApplication<Application>()
            
            // Remember the current default SMS app unless it is this app
            val previousDefault = DefaultSmsAppManager.getCurrentDefaultSmsApp(application)
            
            // Update UI state to include the previous default app
            _uiState.update { state ->
                state.copy(
                    isDefaultSmsApp = true,
                    previousDefaultSmsApp = if (previousDefault != application.packageName) previousDefault else pendingPreviousDefaultSmsApp,
                    showDefaultSmsAppDialog = false
                )
            }
            
            // Check if we have a pending restore operation
            val pendingFile = _uiState.value.selectedMessageFile
            // selectedMessageFile was set by startSingleRestore or setSelectedMessageFile. It is
            // null if the id was not found among the items, and then only the role flags change
            // and no restore starts.
            if (pendingFile != null) {
                Timber.d("Default SMS app set, waiting for system to propagate permissions before starting restore for file: ${pendingFile.id}")

                // isPreparing stays true for the whole 2000 ms wait below and is cleared on both
                // outcomes of the re-check.
                _uiState.update { state ->
                    state.copy(
                        isPreparing = true
                    )
                }

                // This wait is held in restoreJob, so cancelling the restore also stops it. The
                // default SMS status is read again after the 2000 ms delay,
                // and the restore starts only if this app still holds that role.
                restoreJob?.cancel()
                restoreJob = viewModelScope.launch {
                    // Wait for system to process the default SMS app change and propagate permissions
                    delay(2000)

                    // The role is read again after the wait, not taken from the earlier answer,
                    // because the system may not report the change yet or the role may have moved
                    // again.
                    val isDefaultSmsApp = DefaultSmsAppManager.isDefaultSmsApp(application)
                    if (isDefaultSmsApp) {
                        Timber.d("Confirmed as default SMS app, starting restore for file: ${pendingFile.id}")

                        _uiState.update { state ->
                            state.copy(
                                isPreparing = false
                            )
                        }

                        // startSingleRestoreInternal cancels restoreJob, which at this point is
                        // this very coroutine. The new restore is launched in viewModelScope
                        // rather than as a child of this one, so it keeps running, and this
                        // coroutine has nothing left to do after the call.
                        startSingleRestoreInternal(pendingFile.id)
                    } else {
                        Timber.e("App is no longer default SMS app after delay")

                        _uiState.update { state ->
                            state.copy(
                                isPreparing = false,
                                restoreError = "Failed to maintain default SMS app status. Please try again."
                            )
                        }
                    }
                }
            }
        } else {
            // User declined to set app as default SMS app
            Timber.w("User declined to set app as default SMS app")

            // selectedMessageFile is left set here, so a later refreshDefaultSmsAppStatus that
            // finds the role granted can still resume this restore.
            _uiState.update { state ->
                state.copy(
                    restoreError = getApplication<Application>().getString(R.string.sms_app_restore_error),
                    showDefaultSmsAppDialog = false
                )
            }
        }
    }

    /**
     * Each permission is queued only once; a repeated request for a permission already waiting
     * changes nothing. This method does not set showPermissionDialog.
     */
    fun showPermissionDialog(permission: String = Manifest.permission.READ_SMS) {
        if (!_visiblePermissionDialogQueue.contains(permission)) {
            _visiblePermissionDialogQueue.add(permission)
            
            _uiState.update { state ->
                state.copy(
                    visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList()
                )
            }
        }
    }

    /**
     * Drops the dialog at the head of the queue so the next one, if any, becomes visible. With an
     * empty queue it does nothing.
     */
    fun dismissDialog() {
        if (_visiblePermissionDialogQueue.isNotEmpty()) {
            _visiblePermissionDialogQueue.removeAt(0) // Remove the first permission from the queue
            
            _uiState.update { state ->
                state.copy(
                    visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList()
                )
            }
        }
    }
    
    /**
     * Unlike dismissDialog, this clears every queued permission at once and also turns off
     * showPermissionDialog.
     */
    fun hidePermissionDialog() {
        _visiblePermissionDialogQueue.clear()
        
        _uiState.update { state ->
            state.copy(
                showPermissionDialog = false,
                visiblePermissionDialogQueue = emptyList()
            )
        }
    }
    
    fun showDefaultSmsAppDialog() {
        _uiState.update { state ->
            state.copy(
                showDefaultSmsAppDialog = true
            )
        }
    }
    
    fun hideDefaultSmsAppDialog() {
        _uiState.update { state ->
            state.copy(
                showDefaultSmsAppDialog = false
            )
        }
    }
    
    /**
     * The file set here is the one that onDefaultSmsAppResult and refreshDefaultSmsAppStatus
     * resume once the SMS role is granted.
     */
    fun setSelectedMessageFile(file: RestoreItem) {
        _uiState.update { state ->
            state.copy(
                selectedMessageFile = file
            )
        }
    }

    fun showRestoreDefaultSmsAppDialog() {
        _uiState.update { state ->
            state.copy(
                showRestoreDefaultSmsAppDialog = true
            )
        }
    }

    fun hideRestoreDefaultSmsAppDialog() {
        _uiState.update { state ->
            state.copy(
                showRestoreDefaultSmsAppDialog = false
            )
        }
    }

    /**
     * previousDefaultSmsApp and the dialog flag are cleared only when a previous app is known and
     * createRestoreDefaultSmsAppIntent returns an intent. Otherwise both stay set, so the offer
     * can be shown again.
     */
    fun restoreDefaultSmsApp() {
        val application = getApplication<Application>()

        val previousDefaultApp = _uiState.value.previousDefaultSmsApp
        if (previousDefaultApp != null) {
            val restoreIntent = DefaultSmsAppManager.createRestoreDefaultSmsAppIntent(
                application,
                previousDefaultApp
            )

            if (restoreIntent != null) {
                _uiState.update { state ->
                    state.copy(
                        showRestoreDefaultSmsAppDialog = false,
                        previousDefaultSmsApp = null
                    )
                }
            }
        }

        // Always refresh status after attempting restore
        checkDefaultSmsAppStatus()
    }

    /**
     * A null deviceId loads every message backup; any other value loads that device's backups
     * only. The coroutine keeps collecting, so each new emission replaces items until the next
     * call or onCleared cancels it. selectedItemIds is not recomputed against the new items.
     */
    fun loadItems(deviceId: Int? = null) {
        loadItemsJob?.cancel()
        loadItemsJob = viewModelScope.launch {
            try {
                // The previous error is cleared and the spinner shown before the first emission
                // arrives.
                _uiState.update { state ->
                    state.copy(
                        isLoading = true,
                        error = null
                    )
                }
                
                if (deviceId != null) {
                    // Load backups for specific device
                    getMessagesBackupsByDeviceIdUseCase(deviceId).collect { restoreItems ->
                        _uiState.update { state ->
                            state.copy(
                                items = restoreItems,
                                isLoading = false,
                                error = null
                            )
                        }
                    }
                } else {
                    // Load all message backups
                    getMessagesBackupsUseCase().collect { restoreItems ->
                        _uiState.update { state ->
                            state.copy(
                                items = restoreItems,
                                isLoading = false,
                                error = null
                            )
                        }
                    }
                }
                
            } catch (e: Exception) {
                // Cancellation from a newer loadItems call or from onCleared is rethrown, so it is
                // never shown to the user as a load error.
                if (e is CancellationException) throw e
                _uiState.update { state ->
                    state.copy(
                        error = getErrorMessage(e, "Failed to load messages"),
                        isLoading = false
                    )
                }
            }
        }
    }

    /**
     * selectedDeviceId is stored before loading so a successful restore later reloads the list
     * with the same filter.
     */
    fun onDeviceSelected(deviceId: Int) {
        _uiState.update { state -> state.copy(selectedDeviceId = deviceId) }
        loadItems(deviceId)
    }

    fun onShowAllSelected() {
        _uiState.update { state -> state.copy(selectedDeviceId = null) }
        loadItems(null)
    }

    /**
     * Not kept in a job, so nothing cancels it apart from viewModelScope. On failure devicesError
     * is set; nothing in this method clears it on a later success.
     */
    private fun loadDevices() {
        viewModelScope.launch {
            try {
                _uiState.update { state ->
                    state.copy(
                        isLoadingDevices = true
                    )
                }
                val devices = getUserDeviceFromDB().map(mapUserDeviceToUiDevice::invoke)
                _uiState.update { state ->
                    state.copy(
                        devices = devices,
                        isLoadingDevices = false
                    )
                }
            } catch (e: Exception) {
                _uiState.update { state ->
                    state.copy(
                        devicesError = getErrorMessage(e, "Failed to load devices"),
                        isLoadingDevices = false
                    )
                }
            }
        }
    }

    /**
     * Starts restore process for a single message file.
     * Checks connectivity and default SMS app status before starting restore.
     */
    fun startSingleRestore(fileId: String) {
        // Uses the connectivity reading at this instant and returns before any file is selected,
        // so a failed check leaves the current selection unchanged.
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            _uiState.update { state ->
                state.copy(
                    restoreError = getApplication<Application>().getString(R.string.no_internet_connection_available)
                )
            }
            return
        }

        Timber.d("startSingleRestore called with fileId: $fileId - permissions already checked by UI")
        
        // Find the file and set it as selected
        val selectedFile = _uiState.value.items.find { it.id == fileId }
        // selectedFile is null when fileId is not among the loaded items. The restore can still
        // start from fileId, but the resume paths that read selectedMessageFile will then do
        // nothing.
        _uiState.update { state ->
            state.copy(
                selectedMessageFile = selectedFile
            )
        }
        
        // Check and request default SMS app status
        Timber.d("Checking default SMS app")
        checkAndRequestDefaultSmsApp(fileId)
    }

    
    /**
     * Ends in one of three ways: a configuration error when the SMS components are missing, a
     * request for the default SMS role, or an immediate restore when this app already holds that
     * role.
     */
    private fun checkAndRequestDefaultSmsApp(fileId: String) {
        val application = getApplication<Application>()

        // Add detailed debugging
        Timber.d("=== SMS APP CHECK DEBUG START ===")
        Timber.d("Checking default SMS app status for restore")

        val currentDefault = DefaultSmsAppManager.getCurrentDefaultSmsApp(application)
        val ourPackage = application.packageName
        Timber.d("Our package name: '$ourPackage'")
        Timber.d("Current default SMS package: '$currentDefault'")

        val isDefaultSmsApp = DefaultSmsAppManager.isDefaultSmsApp(application)
        Timber.d("isDefaultSmsApp() returned: $isDefaultSmsApp")

        if (!isDefaultSmsApp) {
            Timber.w("App is NOT detected as default SMS app")

            // Check if we have the required SMS components
            val hasComponents = DefaultSmsAppManager.hasRequiredSmsComponents(application)
            Timber.d("hasRequiredSmsComponents() returned: $hasComponents")

            if (!hasComponents) {
                Timber.e("App doesn't have required SMS components")
                Timber.d("=== SMS APP CHECK DEBUG END (Missing Components) ===")
                _uiState.update { state ->
                    state.copy(
                        restoreError = "App configuration error: Missing required SMS components. Please reinstall the app.",
                        showDefaultSmsAppDialog = false
                    )
                }
            } else {
                Timber.w("App has required components but is not default SMS app, showing dialog")
                // Recorded before the role dialog, because once this app becomes the default,
                // getCurrentDefaultSmsApp may report this app instead of the one to hand back to.
                pendingPreviousDefaultSmsApp = currentDefault
                Timber.d("=== SMS APP CHECK DEBUG END (Not Default) ===")
                _uiState.update { state ->
                    state.copy(
                        showDefaultSmsAppDialog = true
                    )
                }
            }
            // No restore starts on either branch; for the dialog branch it continues from
            // onDefaultSmsAppResult or refreshDefaultSmsAppStatus.
            return
        }

        Timber.d("App IS the default SMS app, proceeding with restore")
        Timber.d("=== SMS APP CHECK DEBUG END (Success) ===")
        // App is already default, proceed with restore
        startSingleRestoreInternal(fileId)
    }
    
    /**
     * Internal method to start the actual restore process
     */
    private fun startSingleRestoreInternal(fileId: String) {
        Timber.d("startSingleRestoreInternal called with fileId: $fileId")

        // A second start, for example from both resume paths, stops the running restore so only
        // one collects progress into state.
        restoreJob?.cancel()

        restoreJob = viewModelScope.launch {

            try {
                Timber.d("Setting isRestoring = true")

                // The flags from any earlier run are reset before work begins, so a previous error
                // or completion does not show during the new run.
                _uiState.update { state ->
                    state.copy(
                        isRestoring = true,
                        restoreError = null,
                        showPermissionDialog = false,
                        restoreCompleted = false,
                        showDefaultSmsAppDialog = false
                    )
                }
                
                // Backup ids are held as strings in RestoreItem but the use case takes Long
                // values. For example, "42" becomes 42L, while "abc" gives null and ends here with
                // an error, without calling the use case.
                val fileIdLong = fileId.toLongOrNull()
                if (fileIdLong == null) {
                    Timber.e("Invalid file ID: $fileId (cannot convert to Long)")
                    _uiState.update { state ->
                        state.copy(
                            isRestoring = false,
                            restoreError = "Invalid file ID"
                        )
                    }
                    return@launch
                }

                Timber.d("Converted fileId to Long: $fileIdLong")
                Timber.d("Calling restoreMessagesUseCase with fileIds: [$fileIdLong]")
                // Only one file is ever passed. isRestoring stays true for every phase until
                // COMPLETED arrives.
                restoreMessagesUseCase(listOf(fileIdLong)).collect { progress ->
                        Timber.d("RestoreProgress: phase=${progress.phase}, progress=${progress.current}/${progress.total}, message='${progress.message}'")
                        _uiState.update { state ->
                            state.copy(
                                isRestoring = progress.phase != RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED,
                                restoreProgress = progress
                            )
                        }
                        
                        if (progress.phase == RestoreMessagesUseCase.RestoreProgress.Phase.COMPLETED) {
                            // Failure is recognised only by "failed" appearing in the message, in
                            // any letter case. "Restore failed: 3 errors" takes the error path;
                            // "120 messages restored" takes the success path.
                            if (progress.message.contains("failed", true)) {
                                Timber.e("Restore failed: ${progress.message}")
                                _uiState.update { state ->
                                    state.copy(
                                        isRestoring = false,
                                        restoreError = progress.message
                                    )
                                }
                            } else {
                                Timber.d("Restore completed successfully: ${progress.message}")
                                // The offer to hand the SMS role back is shown only when a
                                // previous default app was recorded.
                                _uiState.update { state ->
                                    state.copy(
                                        isRestoring = false,
                                        showRestoreDialog = false,
                                        restoreCompleted = true,
                                        showRestoreDefaultSmsAppDialog = _uiState.value.previousDefaultSmsApp != null
                                    )
                                }

                                // Reloads the backup list with the device filter the user has
                                // selected, using the same flow that loadItems always uses.
                                loadItems(_uiState.value.selectedDeviceId)
                            }
                        }
                }
            } catch (e: Exception) {
                // Cancellation from cancelRestore or a newer start is rethrown. Without this,
                // cancelRestore's CANCELLED state could be replaced by a "Restore failed" error.
                if (e is CancellationException) throw e
                Timber.e(e, "Exception in startSingleRestoreInternal: ${e.message}")
                _uiState.update { state ->
                    state.copy(
                        isRestoring = false,
                        restoreError = getErrorMessage(e, "Restore failed")
                    )
                }
            }
        }
    }
    
    /**
     * Clears restore state
     */
    fun clearRestoreState() {
        // Clearing selectedMessageFile stops refreshDefaultSmsAppStatus from resuming this file
        // later. previousDefaultSmsApp is kept, so the hand-back offer can still be made.
        _uiState.update { state ->
            state.copy(
                isRestoring = false,
                isPreparing = false,
                restoreProgress = null,
                restoreError = null,
                restoreCompleted = false,
                selectedMessageFile = null,
                showSmsAppInstructionsDialog = false,
                showRestoreDefaultSmsAppDialog = false
            )
        }
    }

    /**
     * Clears restore error state
     */
    fun clearRestoreError() {
        _uiState.update { state ->
            state.copy(
                restoreError = null
            )
        }
    }

    /**
     * Clears restore completed state
     */
    fun clearRestoreCompleted() {
        _uiState.update { state ->
            state.copy(
                restoreCompleted = false
            )
        }
    }

    /**
     * Shows the SMS app instructions dialog
     */
    fun showSmsAppInstructionsDialog() {
        _uiState.update { state ->
            state.copy(
                showSmsAppInstructionsDialog = true
            )
        }
    }
    
    /**
     * Hides the SMS app instructions dialog
     */
    fun hideSmsAppInstructionsDialog() {
        _uiState.update { state ->
            state.copy(
                showSmsAppInstructionsDialog = false
            )
        }
    }
    
    /**
     * Toggles selection of a single item
     */
    fun toggleItemSelection(itemId: String) {
        // Adds the id if absent and removes it if present. The derived count and size are then
        // rebuilt from scratch in updateSelectionState.
        val currentSelectedIds = _uiState.value.selectedItemIds
        val newSelectedIds = if (currentSelectedIds.contains(itemId)) {
            currentSelectedIds - itemId
        } else {
            currentSelectedIds + itemId
        }
        updateSelectionState(newSelectedIds)
    }
    
    /**
     * Selects all available items
     */
    fun selectAll() {
        // Selects only the items currently loaded, so the selection depends on the active device
        // filter.
        val allIds = _uiState.value.items.map { it.id }.toSet()
        updateSelectionState(allIds)
    }
    
    /**
     * Deselects all items
     */
    fun deselectAll() {
        updateSelectionState(emptySet())
    }
    
    /**
     * Updates selection state and ensures all derived values are consistent
     */
    private fun updateSelectionState(selectedIds: Set<String>) {
        // The count is the size of the id set, while totalSize sums only ids that match a loaded
        // item. With ids {a, b, x} and items a (100) and b (50), the count is 3 and totalSize is
        // 150.
        val items = _uiState.value.items
        val selectedCount = selectedIds.size
        val selectedItems = items.filter { it.id in selectedIds }
        val totalSize = selectedItems.sumOf { it.size }
        
        _uiState.update { state ->
            state.copy(
                selectedItemIds = selectedIds,
                selectedCount = selectedCount,
                totalSize = totalSize
            )
        }
    }

    /**
     * Refreshes the default SMS app status
     */
    fun refreshDefaultSmsAppStatus() {
        // Re-reads the SMS role, for example when the user returns from system settings. If the
        // role is now held and a file is selected, the restore resumes.
        Timber.d("Refreshing default SMS app status")
        
        val application = getApplication<Application>()
        val isDefaultSmsApp = DefaultSmsAppManager.isDefaultSmsApp(application)
        val statusMessage = DefaultSmsAppManager.getStatusMessage(application)
        
        _uiState.update { state ->
            state.copy(
                isDefaultSmsApp = isDefaultSmsApp,
                defaultSmsAppStatus = statusMessage
            )
        }
        
        // If we now have default SMS app status and we were waiting for it, continue with restore
        if (isDefaultSmsApp && _uiState.value.selectedMessageFile != null) {
            // If a restore is already running, this starts it over, because
            // startSingleRestoreInternal cancels restoreJob first.
            Timber.d("App is now default SMS app, continuing with pending restore")
            val fileId = _uiState.value.selectedMessageFile!!.id

            // Clears an earlier error, such as the decline message from onDefaultSmsAppResult,
            // before the resumed restore starts.
            _uiState.update { state ->
                state.copy(
                    restoreError = null
                )
            }

            startSingleRestoreInternal(fileId)
        }
    }

    /**
     * Cancels the current restore operation
     */
    fun cancelRestore() {
        // Stops whichever restoreJob is running, whether the 2000 ms wait or the restore itself,
        // and leaves a CANCELLED progress in state for the UI.
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: cancelRestore() called")
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: restoreJob = $restoreJob, isActive = ${restoreJob?.isActive}")

        // Set cancelling state immediately
        _uiState.update { state ->
            state.copy(
                isCancelling = true
            )
        }

        // Cancellation is cooperative. The restore coroutine rethrows the CancellationException,
        // so it does not write an error over the state set below.
        restoreJob?.cancel()
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: restoreJob.cancel() completed")

        // Read after the cancel, so the hand-back offer appears whenever a previous default app is
        // known, even if no restore was running.
        val shouldShowRestoreDialog = _uiState.value.previousDefaultSmsApp != null

        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: previousDefaultSmsApp = ${_uiState.value.previousDefaultSmsApp}, shouldShowRestoreDialog = $shouldShowRestoreDialog")

        _uiState.update { state ->
            state.copy(
                restoreProgress = RestoreMessagesUseCase.RestoreProgress(
                    phase = RestoreMessagesUseCase.RestoreProgress.Phase.CANCELLED,
                    message = "Restore cancelled by user"
                ),
                isCancelling = false,
                isRestoring = false,
                isPreparing = false,
                showSmsAppInstructionsDialog = false,
                showDefaultSmsAppDialog = false,
                // Show restore default SMS dialog if we have a previous default app
                showRestoreDefaultSmsAppDialog = shouldShowRestoreDialog
            )
        }

        Timber.tag("RESTORE_CANCEL").d("===> ViewModel: State updated with CANCELLED phase, showRestoreDefaultSmsAppDialog = $shouldShowRestoreDialog")
    }

    /**
     * Cancels both jobs in addition to the automatic cancellation of viewModelScope, so neither
     * the list collection nor a restore keeps running once the screen is gone.
     */
    override fun onCleared() {
        super.onCleared()

        loadItemsJob?.cancel()
        restoreJob?.cancel()
    }
}
