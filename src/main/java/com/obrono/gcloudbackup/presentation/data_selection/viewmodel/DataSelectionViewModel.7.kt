package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.Manifest
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionsFromDatabaseUseCase
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the data-selection UI state and feeds permission requests one at a time, so only one
 * permission dialog is in flight at once.
 */
class DataSelectionViewModel(
    // UseCase for database operations only
    private val getDataSelectionsFromDatabaseUseCase: GetDataSelectionsFromDatabaseUseCase,
) : ViewModel() {

    // Make _uiState accessible to helper methods
    internal val _uiState = MutableStateFlow(DataSelectionUiState())

    /**
     * Permission dialog queue.
     *
     * This queue ensures only one permission dialog is shown at a time.
     */
    private val _visiblePermissionDialogQueue: SnapshotStateList<String> = mutableStateListOf()

    /**
     * Track which data types currently have active permission dialogs
     * This prevents opening duplicate permission dialogs for the same data type
     */
    private var _currentPermissionDataType: String? = null

    /**
     * Simple permission queue for sequential processing
     * Only one permission request is processed at a time, with a delay between requests
     */
    private val _pendingPermissionQueue = mutableListOf<Pair<String, String>>() // permission to dataType pairs
    /**
     * Cleared in dismissDialog before the next queued request is started.
     */
    private var _isProcessingPermissionQueue = false
    private var _currentProcessingPermission: String? = null

    /**
     * Compare database data selections with new data selections to detect ANY differences
     * This method compares selection status for ALL data types
     */
    private fun compareDataSelections(
        currentSelections: List<DataSelectionEntity>,
        newSelections: List<DataSelectionEntity>
    ): Boolean {
        // If database is empty, always consider it as a change
        if (currentSelections.isEmpty()) {
            // Returns true even when newSelections is also empty, so an empty database is always
            // treated as changed.
            Timber.d("DataSelectionViewModel: Database is empty, considering as change")
            return true
        }

        // Create maps for easy comparison
        val currentMap = currentSelections.associateBy { it.folderType }
        // associateBy keeps the last entity for each folderType, so duplicate folder types
        // collapse to a single entry before comparison.
        val newMap = newSelections.associateBy { it.folderType }

        // Check each data type for changes
        for (newSelection in newSelections) {
            // Returns on the first difference found, so later differences are never logged.
            val currentSelection = currentMap[newSelection.folderType]

            if (currentSelection == null) {
                Timber.d("DataSelectionViewModel: New data type '${newSelection.folderType}' detected")
                return true
            }

            if (currentSelection.isSelected != newSelection.isSelected) {
                Timber.d("DataSelectionViewModel: Selection changed for '${newSelection.folderType}': ${currentSelection.isSelected} -> ${newSelection.isSelected}")
                return true
            }

            // Check camera-only setting changes for photos and videos
            val isCameraSettingDataType = newSelection.folderType in listOf("photos", "videos")
            if (isCameraSettingDataType) {
                // A null onlyFromCamera counts as 0, so null and 0 compare equal. Only photos and
                // videos are checked on this field.
                val currentCameraOnly = currentSelection.onlyFromCamera ?: 0
                val newCameraOnly = newSelection.onlyFromCamera ?: 0

                if (currentCameraOnly != newCameraOnly) {
                    Timber.d("DataSelectionViewModel: Camera-only setting changed for '${newSelection.folderType}': $currentCameraOnly -> $newCameraOnly")
                    return true
                }
            }
        }

        // Check if any data type was removed
        for (currentSelection in currentSelections) {
            // The first loop only visits types in newSelections, so a type that exists only in the
            // database is caught here.
            if (!newMap.containsKey(currentSelection.folderType)) {
                Timber.d("DataSelectionViewModel: Data type '${currentSelection.folderType}' was removed")
                return true
            }
        }

        Timber.d("DataSelectionViewModel: No changes detected in data selection settings")
        return false
    }

    // Loads data selections from the database and updates the state
    internal fun loadDataSelections() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }
            Timber.d("DataSelectionViewModel: Loading data selections from database")

            try {
                // collect stays active for every emission, so each database change reapplies the
                // whole selection to the state and recalculates the total size.
                getDataSelectionsFromDatabaseUseCase().collect { dataSelections ->
                    Timber.d("DataSelectionViewModel: Loaded ${dataSelections.size} data selections from database")

                    // Parse data selections and update state according to requirements:
                    // If a data type exists in the database then it is selected, so mark it as selected in the UI
                    val photos = dataSelections.isSelected("photos")
                    val videos = dataSelections.isSelected("videos")
                    val audios = dataSelections.isSelected("audios")
                    val contacts = dataSelections.isSelected("contacts")
                    val documents = dataSelections.isSelected("documents")
                    val calls = dataSelections.isSelected("calls")
                    val messages = dataSelections.isSelected("messages")
                    val apps = dataSelections.isSelected("apps")
                    val calendar = dataSelections.isSelected("calendar")

                    // Extract camera-only settings from database
                    val photosCameraOnly = dataSelections.find { it.folderType == "photos" }?.onlyFromCamera
                    // Both stay null when the matching row is absent; they are not defaulted to 0
                    // here.
                    val videosCameraOnly = dataSelections.find { it.folderType == "videos" }?.onlyFromCamera

                    // Takes backupFreq from the first row that has one, whatever its folder type.
                    // It is null when no row carries it.
                    val restoredBackupFreq = dataSelections.find { it.backupFreq != null }?.backupFreq

                    _uiState.update {
                        it.copy(
                            photos = photos,
                            videos = videos,
                            audios = audios,
                            contacts = contacts,
                            documents = documents,
                            calls = calls,
                            messages = messages,
                            apps = apps,
                            calendar = calendar,
                            photosOnlyFromCamera = photosCameraOnly,
                            videosOnlyFromCamera = videosCameraOnly,
                            backupFrequency = restoredBackupFreq,
                            isLoading = false,
                            isLoadingRemainingDataSelections = false
                        )
                    }

                    Timber.d("DataSelectionViewModel: Updated UI state with database values - photos: $photos, videos: $videos, audios: $audios, contacts: $contacts, documents: $documents, calls: $calls, messages: $messages, apps: $apps, calendar: $calendar")

                    // Recalculate total size
                    calculateTotalSelectedSize()
                }
            } catch (e: Exception) {
                _uiState.update { it.copy(hasError = true) }
            } finally {
                // Runs only after the flow completes or throws. During normal emissions, isLoading
                // is already cleared inside the collect block.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

    /**
     * Dismiss permission dialog and remove from queue
     * This allows the next dialog in the queue to be processed
     *
     * Also unchecks the data items whose permission was denied.
     */
    fun dismissDialog() {
        Timber.d("DataSelectionVM: Dismissing dialog, current queue size: ${_visiblePermissionDialogQueue.size}")

        // The head of the queue is the visible dialog, so dismissal always removes index 0 and the
        // next entry becomes visible.
        val removedPermission = if (_visiblePermissionDialogQueue.isNotEmpty()) {
            val permission = _visiblePermissionDialogQueue.removeAt(0)
            Timber.d("DataSelectionVM: Dismissed dialog for $permission")

            // Update the UI state to reflect the change in the queue
            _uiState.update {
                // The state receives a copy, so later changes to the snapshot list only reach the
                // state through another update like this one.
                it.copy(permissionDialogQueue = _visiblePermissionDialogQueue.toList())
            }

            permission
        } else {
            null
        }

        // Get the data type that was associated with this permission dialog
        val dataTypeToUncheck = _currentPermissionDataType

        // When a permission dialog is dismissed (denied), automatically uncheck the associated data item
        // and close any permission-related dialogs
        if (removedPermission != null && dataTypeToUncheck != null) {
            // Items are unchecked only when a dialog was actually removed and a data type was
            // tracked for it. Otherwise only the dialog flags are cleared.
            Timber.d("DataSelectionVM: Permission $removedPermission was dismissed for $dataTypeToUncheck, auto-unchecking items")

            _uiState.update { state ->
                when (removedPermission) {
                    Manifest.permission.READ_SMS -> {
                        Timber.d("DataSelectionVM: Unchecking messages (messages permission denied)")
                        state.copy(
                            messages = false,
                            showPermissionDialog = false,
                            showPermissionRationale = false,
                            showSettingsDialog = false,
                            showContactsPermissionDialog = false,
                            showCallLogsPermissionDialog = false,
                            showMessagesPermissionDialog = false
                        )
                    }

                    Manifest.permission.READ_CALL_LOG -> {
                        Timber.d("DataSelectionVM: Unchecking call logs (call logs permission denied)")
                        state.copy(
                            calls = false,
                            showPermissionDialog = false,
                            showPermissionRationale = false,
                            showSettingsDialog = false,
                            showContactsPermissionDialog = false,
                            showCallLogsPermissionDialog = false,
                            showMessagesPermissionDialog = false
                        )
                    }

                    // Denying contacts also unchecks calls. This matches the pending-queue cleanup
                    // below, where call-log requests are dropped together with contacts.
                    Manifest.permission.READ_CONTACTS -> {
                        Timber.d("DataSelectionVM: Unchecking contacts and call logs (contacts permission denied)")
                        state.copy(
                            contacts = false,
                            calls = false,
                            showPermissionDialog = false,
                            showPermissionRationale = false,
                            showSettingsDialog = false,
                            showContactsPermissionDialog = false,
                            showCallLogsPermissionDialog = false,
                            showMessagesPermissionDialog = false
                        )
                    }

                    else -> {
                        state.copy(
                            showPermissionDialog = false,
                            showPermissionRationale = false,
                            showSettingsDialog = false,
                            showContactsPermissionDialog = false,
                            showCallLogsPermissionDialog = false,
                            showMessagesPermissionDialog = false
                        )
                    }
                }
            }
        } else {
            _uiState.update {
                it.copy(
                    showPermissionDialog = false,
                    showPermissionRationale = false,
                    showSettingsDialog = false,
                    showContactsPermissionDialog = false,
                    showCallLogsPermissionDialog = false,
                    showMessagesPermissionDialog = false
                )
            }
        }

        // Remove only THIS specific permission from the queue
        // Do NOT remove other permissions just because one was denied
        if (removedPermission != null) {
            // Special case: if contacts permission is denied, also remove call logs permission
            if (removedPermission == Manifest.permission.READ_CONTACTS) {
                // Any queued call-log request is removed too, so it is never asked after contacts
                // was denied.
                _pendingPermissionQueue.removeAll { it.first == Manifest.permission.READ_CONTACTS }
                _pendingPermissionQueue.removeAll { it.first == Manifest.permission.READ_CALL_LOG }
                Timber.d("DataSelectionVM: Removed contacts and call logs permissions from pending queue (contacts denied), new queue size: ${_pendingPermissionQueue.size}")
            } else {
                _pendingPermissionQueue.removeAll { it.first == removedPermission }
                Timber.d("DataSelectionVM: Removed $removedPermission from pending queue, new queue size: ${_pendingPermissionQueue.size}")
            }
        }

        // The size is recalculated only on the path that may have unchecked an item.
        if (removedPermission != null && dataTypeToUncheck != null) {
            calculateTotalSelectedSize()
        }

        // Reset the processing state and clear the current data type
        _isProcessingPermissionQueue = false
        // These resets happen before the delayed launch, so processNextPermissionInQueue sees the
        // queue as idle.
        _currentProcessingPermission = null
        _currentPermissionDataType = null

        // Delay before processing the next permission
        viewModelScope.launch {
            // The next request starts 300 ms after dismissal. This launch also runs when nothing
            // was removed, so pending requests still advance.
            kotlinx.coroutines.delay(300) // 300ms delay
            Timber.d("DataSelectionVM: Processing next permission after dialog dismissal")
            processNextPermissionInQueue()
        }
    }

}
