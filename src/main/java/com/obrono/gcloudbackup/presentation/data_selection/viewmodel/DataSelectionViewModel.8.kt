package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class DataSelectionViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(DataSelectionUiState())

    // Queued permission dialogs (in-app pre-prompt). We keep a list so individual handlers can append
    // without overwriting each other.
    private val _visiblePermissionDialogQueue: SnapshotStateList<String> = mutableStateListOf()

    // Permission request queue system - manages sequential permission requests
    private val _pendingPermissionQueue = mutableListOf<Pair<String, String>>() // (permission, dataType)

    // Track which permissions have been marked as "requested" in this session
    private val _requestedPermissionsThisSession = mutableSetOf<String>()

    // Track if we're currently processing a permission
    private var _isProcessingPermissionQueue = false
    private var _currentProcessingPermission: String? = null
    private var _currentPermissionDataType: String? = null

    /**
     * Process the next permission request in the queue.
     * This ensures permissions are requested one at a time.
     */
    private fun processNextPermissionInQueue() {
        // Only one permission is handled at a time; in this class the flag is cleared again only
        // by onPermissionDeniedNotPermanent, so any call made in between is dropped here rather
        // than queued.
        if (_isProcessingPermissionQueue) {
            Timber.d("DataSelectionVM: Already processing permission queue, skipping")
            return
        }

        if (_pendingPermissionQueue.isEmpty()) {
            Timber.d("DataSelectionVM: Permission queue is empty")
            // An empty queue ends processing, but _currentPermissionDataType keeps its last value.
            _isProcessingPermissionQueue = false
            _currentProcessingPermission = null
            return
        }

        _isProcessingPermissionQueue = true
        // Entries are taken first in, first out.
        val (permission, dataType) = _pendingPermissionQueue.removeAt(0)

        // Set current processing flags FIRST
        _currentProcessingPermission = permission
        _currentPermissionDataType = dataType

        // Mark this permission as "requested" BEFORE launching the dialog
        _requestedPermissionsThisSession.add(permission)
        Timber.i("DataSelectionVM: Processing next permission in queue: $permission for $dataType (marked as requested)")

        // Request the permission with loading state
        requestPermissionWithLoading(permission, dataType)
    }

    /**
     * Request a permission with immediate loading state.
     * This sets the loading state and sets the permission trigger flag after a short delay.
     */
    private fun requestPermissionWithLoading(permission: String, dataType: String) {
        Timber.d("DataSelectionVM: requestPermissionWithLoading called - permission: $permission, dataType: $dataType")
        viewModelScope.launch {
            // Set loading state for this data type
            _uiState.update { currentState ->
                Timber.d("DataSelectionVM: Setting loading state for $dataType")
                // Only "call_logs", "contacts" and "messages" are recognised, and the same keys
                // are used in every when block of this class. Any other data type leaves the state
                // unchanged, so no spinner and no trigger appear.
                when (dataType) {
                    "call_logs" -> currentState.copy(isCallLogsLoading = true)
                    "contacts" -> currentState.copy(isContactsLoading = true)
                    "messages" -> currentState.copy(isMessagesLoading = true)
                    else -> currentState
                }
            }

            // Small delay so the loading state is set first
            delay(200)

            // Now set the trigger flag
            _uiState.update { currentState ->
                Timber.d("DataSelectionVM: Setting trigger flag for $dataType")
                when (dataType) {
                    "call_logs" -> currentState.copy(shouldTriggerCallLogsPermission = true)
                    "contacts" -> currentState.copy(shouldTriggerContactsPermission = true)
                    "messages" -> currentState.copy(shouldTriggerSmsPermission = true)
                    else -> currentState
                }
            }
            Timber.d("DataSelectionVM: Trigger flag set for $dataType")
        }
    }

    /**
     * Request a permission after checking rationale. If permanently denied, show in-app dialog.
     */
    fun requestPermissionWithRationaleCheck(permission: String, dataType: String, isPermanentlyDenied: Boolean) {
        Timber.d("DataSelectionVM: requestPermissionWithRationaleCheck - permission: $permission, isPermanentlyDenied: $isPermanentlyDenied")

        // Reset the loading state for this data type
        _uiState.update { currentState ->
            when (dataType) {
                "call_logs" -> currentState.copy(isCallLogsLoading = false)
                "contacts" -> currentState.copy(isContactsLoading = false)
                "messages" -> currentState.copy(isMessagesLoading = false)
                else -> currentState
            }
        }

        // The spinner is cleared on both branches. The permanently denied branch shows only the
        // in-app dialog, while the other branch sets the spinner again.
        if (isPermanentlyDenied) {
            // User previously denied with "don't ask again" - show in-app dialog
            Timber.d("DataSelectionVM: Permission permanently denied, showing in-app dialog")
            showPermissionDialog(permission)
        } else {
            Timber.d("DataSelectionVM: Permission can be requested, proceeding with system dialog")
            // Request the actual permission (will show system dialog)
            requestPermissionWithLoading(permission, dataType)
        }
    }

    /**
     * This function clears the permission trigger flags after they've been consumed
     */
    fun clearPermissionTrigger(dataType: String) {
        // Trigger flags stay true until this is called, so each one must be cleared after it has
        // been acted on.
        _uiState.update { currentState ->
            when (dataType) {
                "call_logs" -> currentState.copy(shouldTriggerCallLogsPermission = false)
                "contacts" -> currentState.copy(shouldTriggerContactsPermission = false)
                "messages" -> currentState.copy(shouldTriggerSmsPermission = false)
                else -> currentState
            }
        }
    }

    fun showPermissionDialog(permission: String) {
        // Prevent showing duplicate dialogs
        if (_visiblePermissionDialogQueue.contains(permission)) {
            Timber.d("DataSelectionVM: Dialog for $permission already visible, skipping")
            return
        }

        // If we're processing the queue and this is not the permission we're currently processing, ignore it
        if (_isProcessingPermissionQueue && _currentProcessingPermission != permission) {
            Timber.d("DataSelectionVM: Processing different permission ($_currentProcessingPermission), ignoring dialog for $permission")
            return
        }

        Timber.d("DataSelectionVM: Adding permission dialog for $permission (permanently denied)")
        // Add to the queue so we don't overwrite previously queued dialogs.
        _visiblePermissionDialogQueue.add(permission)
        // Apply update via StateFlow to ensure recomposition.
        _uiState.update {
            // toList() gives the state its own copy, so later changes to the snapshot list don't
            // alter a state that has already been emitted.
            it.copy(
                visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList()
            )
        }
        // Don't process the queue here
    }

    fun onPermissionDeniedNotPermanent() {
        // This is called when user denies permission but it's NOT permanent
        // Move to the next permission in the queue
        if (!_isProcessingPermissionQueue) {
            Timber.d("DataSelectionVM: Not processing queue, ignoring")
            return
        }

        Timber.d("DataSelectionVM: Permission denied (not permanent), moving to next in queue")
        // The flags are cleared before the delay so the guard in processNextPermissionInQueue lets
        // the next entry through. During the 300 ms wait, showPermissionDialog no longer filters
        // by current permission.
        _isProcessingPermissionQueue = false
        _currentProcessingPermission = null

        viewModelScope.launch {
            delay(300) // Small delay before the next request
            processNextPermissionInQueue()
        }
    }

}
