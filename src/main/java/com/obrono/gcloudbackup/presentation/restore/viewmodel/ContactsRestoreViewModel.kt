/*
 * Backs a contacts restore screen by loading contact backups (all of them or one device's),
 * loading the user's devices, tracking the contacts permissions and a queue of permission dialogs,
 * keeping a selection with its count and total size, and running a restore of a single backup
 * file. All screen state lives in one MutableStateFlow of ContactsRestoreUiState, and every change
 * goes through update with copy. Two job fields let a new load or restore cancel the run before
 * it, and onCleared cancels both. A successful restore reloads the list for whichever device is
 * selected at that moment.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel

import android.Manifest
import android.app.Application
import android.content.pm.PackageManager
import androidx.core.content.ContextCompat
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.contacts.RestoreContactsUseCase
import com.obrono.gcloudbackup.domain.usecase.contacts.invoke
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice
import com.obrono.gcloudbackup.domain.usecase.restore.GetContactsBackupsByDeviceIdUseCase
import com.obrono.gcloudbackup.domain.usecase.restore.GetContactsBackupsUseCase
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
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
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class ContactsRestoreViewModel @Inject constructor(
    application: Application,
    private val getContactsBackupsUseCase: GetContactsBackupsUseCase,
    private val getContactsBackupsByDeviceIdUseCase: GetContactsBackupsByDeviceIdUseCase,
    private val getUserDeviceFromDB: GetUserDevicesFromDB,
    private val mapUserDeviceToUiDevice: MapUserDeviceToUiDevice,
    private val restoreContactsUseCase: RestoreContactsUseCase,
    private val networkConnectivityManager: NetworkConnectivityManager
) : AndroidViewModel(application) {
    /**
     * update applies each copy atomically, so coroutines writing different fields at the same time
     * do not lose each other's changes.
     */
    private val _uiState = MutableStateFlow(ContactsRestoreUiState())
    val uiState: StateFlow<ContactsRestoreUiState> = _uiState.asStateFlow()
    /**
     * Passed through for the UI to observe; startSingleRestore checks connectivity separately with
     * isCurrentlyConnected at call time.
     */
    val isConnected = networkConnectivityManager.isConnected

    /**
     * Kept so that a new loadItems call cancels the earlier one, and a slower stale load cannot
     * overwrite the newer list.
     */
    private var loadItemsJob: Job? = null
    /**
     * Also compared against the running coroutine's own Job in the cancellation handler to tell a
     * replaced restore from the current one.
     */
    private var restoreJob: Job? = null

    /**
     * Mutable backing list used first in, first out; each change is pushed into uiState as a
     * toList snapshot so the state never holds this mutable list.
     */
    private val _visiblePermissionDialogQueue = mutableListOf<String>()

    /**
     * Devices and backups load in coroutines, while the permission flag is set here directly.
     */
    init {
        loadItems()
        loadDevices()
        checkPermissions()
    }

    /**
     * Network failures, whether thrown directly or wrapped one level as the cause (only
     * UnknownHost or Socket there), become the localized no-internet text. For example, an
     * IOException whose cause is UnknownHostException gives that string.
     * IllegalStateException("x") gives "x", and an exception with a null message gives
     * defaultMessage.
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
     * The flag is true only when both permissions are granted; write granted but read denied gives
     * false.
     */
    private fun checkPermissions() {
        val context = getApplication<Application>()
        val hasWriteContacts = ContextCompat.checkSelfPermission(
            context, Manifest.permission.WRITE_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        val hasReadContacts = ContextCompat.checkSelfPermission(
            context, Manifest.permission.READ_CONTACTS
        ) == PackageManager.PERMISSION_GRANTED

        _uiState.update {
            it.copy(hasWriteContactsPermission = hasWriteContacts && hasReadContacts)
        }
    }

    /**
     * Takes the UI's single result as the whole answer and also hides the dialog.
     */
    fun onPermissionResult(isGranted: Boolean) {
        _uiState.update { it.copy(hasWriteContactsPermission = isGranted, showPermissionDialog = false) }
    }

    /**
     * A permission already queued is ignored, so two calls with the default add WRITE_CONTACTS
     * once.
     */
    fun showPermissionDialog(permission: String = Manifest.permission.WRITE_CONTACTS) {
        if (permission !in _visiblePermissionDialogQueue) {
            _visiblePermissionDialogQueue.add(permission)
            _uiState.update {
                it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList())
            }
        }
    }

    /**
     * Removes the oldest entry; does nothing on an empty queue.
     */
    fun dismissDialog() {
        if (_visiblePermissionDialogQueue.isNotEmpty()) {
            _visiblePermissionDialogQueue.removeAt(0)
            _uiState.update {
                it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList())
            }
        }
    }

    /**
     * Clears the queue and the dialog flag together so both stay in step.
     */
    fun hidePermissionDialog() {
        _visiblePermissionDialogQueue.clear()
        _uiState.update { it.copy(showPermissionDialog = false, visiblePermissionDialogQueue = emptyList()) }
    }

    /**
     * A null deviceId loads every backup. Only the first emission of the flow is taken, so later
     * changes in the source show up only after another load.
     */
    fun loadItems(deviceId: Int? = null) {
        loadItemsJob?.cancel()
        loadItemsJob = viewModelScope.launch {
            try {
                _uiState.update { it.copy(isLoading = true, error = null) }

                // first suspends until a value arrives; a flow that completes without one throws,
                // and that lands in the generic catch as an error message.
                val backups = if (deviceId != null) {
                    getContactsBackupsByDeviceIdUseCase(deviceId).first()
                } else {
                    getContactsBackupsUseCase().first()
                }

                _uiState.update {
                    it.copy(
                        items = backups,
                        isLoading = false,
                        error = null
                    )
                }
            } catch (e: CancellationException) {
                // Rethrown so a load cancelled by a newer one neither writes an error nor swallows
                // the cancellation.
                throw e
            } catch (e: Exception) {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        error = getErrorMessage(e, "Failed to load contacts")
                    )
                }
            }
        }
    }

    /**
     * The device is stored before loading, so the refresh after a restore reloads the same filter.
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
     * The job is not stored, so nothing here cancels it early; it ends with viewModelScope.
     */
    private fun loadDevices() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoadingDevices = true) }
            try {
                // Each device row is mapped to its UI model before being stored, so devices holds
                // UI devices only.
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
     * Sets are immutable, so plus and minus build new ones: with {"a"}, toggling "a" gives {} and
     * toggling "b" gives {"a","b"}.
     */
    fun toggleItemSelection(itemId: String) {
        val currentSelected = _uiState.value.selectedItemIds
        val newSelected = if (itemId in currentSelected) {
            currentSelected - itemId
        } else {
            currentSelected + itemId
        }
        updateSelectionState(newSelected)
    }

    /**
     * Uses only the ids of the items loaded at this moment.
     */
    fun selectAll() {
        val allItemIds = _uiState.value.items.map { it.id }.toSet()
        updateSelectionState(allItemIds)
    }

    fun deselectAll() {
        updateSelectionState(emptySet())
    }

    fun startSingleRestore(fileId: String) {
        // When offline, only restoreError is set and restoreJob is left untouched, so any running
        // restore continues.
        if (!networkConnectivityManager.isCurrentlyConnected()) {
            _uiState.update {
                it.copy(
                    restoreError = getApplication<Application>().getString(
                        R.string.no_internet_connection_available
                    )
                )
            }
            return
        }
        Timber.d("startSingleRestore called with fileId: $fileId - permissions already checked by UI")
        startSingleRestoreInternal(fileId)
    }

    /**
     * Any restore already running is cancelled before the new one starts.
     */
    private fun startSingleRestoreInternal(fileId: String) {
        Timber.d("startSingleRestoreInternal called with fileId: $fileId")

        restoreJob?.cancel()
        restoreJob = viewModelScope.launch {
            try {
                Timber.d("Setting isRestoring = true")
                // Clears the leftover error and completion flag from a previous run before
                // progress arrives.
                _uiState.update {
                    it.copy(
                        isRestoring = true,
                        restoreError = null,
                        showPermissionDialog = false,
                        restoreCompleted = false
                    )
                }

                // Convert single fileId to Long and call existing useCase
                val fileIdLong = fileId.toLongOrNull()
                // A non-numeric id such as "abc" stops the run with an error before the use case
                // is called; "42" becomes 42L.
                if (fileIdLong == null) {
                    Timber.e("Invalid file ID: $fileId (cannot convert to Long)")
                    _uiState.update {
                        it.copy(isRestoring = false, restoreError = "Invalid file ID")
                    }
                    return@launch
                }

                Timber.d("Converted fileId to Long: $fileIdLong")
                Timber.d("Calling restoreContactsUseCase with fileIds: [$fileIdLong]")

                // Each progress value keeps isRestoring true for every phase except COMPLETED and
                // CANCELLED, and sets isCancelling only for CANCELLED, which the branch below then
                // resets.
                restoreContactsUseCase(listOf(fileIdLong)).collect { progress ->
                    Timber.d("RestoreProgress: phase=${progress.phase}, progress=${progress.current}/${progress.total}, message='${progress.message}'")

                    _uiState.update {
                        it.copy(
                            isRestoring = progress.phase != RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED
                                    && progress.phase != RestoreContactsUseCase.RestoreProgress.Phase.CANCELLED,
                            isCancelling = progress.phase == RestoreContactsUseCase.RestoreProgress.Phase.CANCELLED,
                            restoreProgress = progress
                        )
                    }

                    // Handle completion and cancellation
                    if (progress.phase == RestoreContactsUseCase.RestoreProgress.Phase.COMPLETED) {
                        // COMPLETED covers both outcomes, so failure is read from the message
                        // text: "Restore failed: x" sets restoreError, while a message without
                        // "failed" counts as success.
                        if (progress.message.contains("failed", ignoreCase = true)) {
                            Timber.e("Restore failed: ${progress.message}")
                            _uiState.update {
                                it.copy(
                                    isRestoring = false,
                                    isCancelling = false,
                                    restoreError = progress.message
                                )
                            }
                        } else {
                            // Set completion state only for successful completions
                            Timber.d("Restore completed successfully: ${progress.message}")
                            // The dialog is closed and completion is flagged; the reload below
                            // runs as its own job and does not block this collection.
                            _uiState.update {
                                it.copy(
                                    isRestoring = false,
                                    isCancelling = false,
                                    showRestoreDialog = false,
                                    restoreCompleted = true
                                )
                            }
                            // Refresh the list
                            loadItems(_uiState.value.selectedDeviceId)
                        }
                    } else if (progress.phase == RestoreContactsUseCase.RestoreProgress.Phase.CANCELLED) {
                        Timber.tag("RESTORE_CANCEL").d("===> Flow emitted CANCELLED phase: ${progress.message}")
                        // Ensure UI state is properly reset
                        Timber.tag("RESTORE_CANCEL").d("===> Updating UI state: isRestoring=false, isCancelling=false")
                        // isCancelling, set true by the update just above, is cleared here, and no
                        // error is shown for a cancel.
                        _uiState.update {
                            it.copy(isRestoring = false, isCancelling = false, restoreError = null)
                        }
                        Timber.tag("RESTORE_CANCEL").d("===> UI state updated, restoreProgress.phase = ${_uiState.value.restoreProgress?.phase}")
                    }
                }
            } catch (e: CancellationException) {
                // Flags are reset only if this coroutine is still the current restore. When
                // startSingleRestoreInternal has already replaced it, restoreJob points at the new
                // job, and resetting here would clear the isRestoring that the new run just set.
                if (restoreJob == coroutineContext[Job]) {
                    _uiState.update { it.copy(isRestoring = false, isCancelling = false) }
                }
                throw e
            } catch (e: Exception) {
                // Any other failure ends the run and shows a mapped message instead of crashing
                // the scope.
                Timber.e(e, "Exception in startSingleRestoreInternal: ${e.message}")
                _uiState.update {
                    it.copy(
                        isRestoring = false,
                        isCancelling = false,
                        restoreError = getErrorMessage(e, "Restore failed")
                    )
                }
            }
        }
    }

    /**
     * Called by the UI after it has shown the error, so it is not shown again.
     */
    fun clearRestoreError() {
        _uiState.update { it.copy(restoreError = null) }
    }

    /**
     * Called by the UI after it has handled the completion, so it is not handled again.
     */
    fun clearRestoreCompleted() {
        _uiState.update { it.copy(restoreCompleted = false) }
    }

    fun cancelRestore() {
        Timber.tag("RESTORE_CANCEL").d("===> ViewModel.cancelRestore() called")
        Timber.tag("RESTORE_CANCEL").d("===> Setting isCancelling = true")
        // Set first so the UI can show the cancelling state at once; with no restore running, only
        // this flag changes.
        _uiState.update {
            it.copy(
                isCancelling = true
            )
        }
        Timber.tag("RESTORE_CANCEL").d("===> Calling restoreJob?.cancel()")
        // The cancellation handler in the restore coroutine resets isRestoring and isCancelling
        // when this job is still the current one.
        restoreJob?.cancel()
        Timber.tag("RESTORE_CANCEL").d("===> restoreJob cancelled, waiting for flow to emit CANCELLED phase")
    }

    /**
     * Resets every restore field but does not cancel restoreJob, so a running restore can still
     * write progress afterwards.
     */
    fun clearRestoreState() {
        _uiState.update {
            it.copy(
                isRestoring = false,
                isCancelling = false,
                restoreProgress = null,
                restoreCompleted = false,
                restoreError = null
            )
        }
    }

    private fun updateSelectionState(selectedIds: Set<String>) {
        val items = _uiState.value.items
        val count = selectedIds.size
        // Count comes from all ids, but size sums only ids found in items. With ids {"a","z"} and
        // items a=100, b=50, the count is 2 and totalSize is 100.
        val totalSize = items.filter { it.id in selectedIds }.sumOf { it.size }

        _uiState.update {
            it.copy(
                selectedItemIds = selectedIds,
                selectedCount = count,
                totalSize = totalSize
            )
        }
    }

    /**
     * Cancels both tracked jobs along with the scope shutdown that the framework performs when the
     * view model is cleared.
     */
    override fun onCleared() {
        super.onCleared()
        loadItemsJob?.cancel()
        restoreJob?.cancel()
    }
}
