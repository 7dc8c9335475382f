package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Holds the checkbox, permission and size state for data selection. Media permission requests go
 * out as state flags, and their results come back through onMediaPermissionResult.
 */
class DataSelectionViewModel : ViewModel() {

    private val _uiState = MutableStateFlow(DataSelectionUiState())

    // Videos checkbox click handler
    fun handleVideosCheckboxClick(isCheckboxClick: Boolean) {
        // A single snapshot is read here, and every branch below decides from it, not from later
        // state.
        val currentState = _uiState.value
        Timber.d("DataSelectionVM: handleVideosCheckboxClick - isCheckboxClick=$isCheckboxClick, videosChecked=${currentState.videosChecked}, videosPermissionGranted=${currentState.videosPermissionGranted}")
        // Unchecking runs before the permission check, so a checked box can always be cleared by
        // the checkbox itself, even without permission. A text click on a checked item skips this
        // branch and goes to branch 2b or branch 3.
        if (currentState.videosChecked && isCheckboxClick) {
            // Uncheck videos
            Timber.d("DataSelectionVM: BRANCH 1 - Unchecking videos checkbox")
            _uiState.update {
                it.copy(
                    videosChecked = false
                )
            }
            // The selected total is recomputed only after the flag is cleared, so it reads the
            // state without videos.
            calculateTotalSelectedSize()
        } else if (!currentState.videosPermissionGranted) {
            Timber.d("DataSelectionVM: BRANCH 2 - No permission, videosChecked=${currentState.videosChecked}")
            // Request permission when the checkbox is unchecked and user clicks it (to check it) or clicks the text
            // Only request if we're going to check it (videosChecked should be false at this point)
            if (!currentState.videosChecked) {
                Timber.d("DataSelectionVM: BRANCH 2a - Requesting videos permission now")
                requestMediaPermission("videos")
            } else {
                // Clicking "videos" text but checkbox is already checked - no change needed
                Timber.d("DataSelectionVM: BRANCH 2b - videos already checked, skipping permission request")
            }
            // Don't change videosChecked state here - wait for permission result
        } else {
            Timber.d("DataSelectionVM: BRANCH 3 - Toggling videos checkbox normally")
            // Permission is already granted, just toggle normally
            // Toggle for both checkbox clicks and videos text clicks
            updateVideosChecked(!currentState.videosChecked)
        }
    }

    // Music checkbox click handler
    fun handleMusicCheckboxClick(isCheckboxClick: Boolean) {
        val currentState = _uiState.value
        Timber.d("DataSelectionVM: handleMusicCheckboxClick - isCheckboxClick=$isCheckboxClick, musicChecked=${currentState.musicChecked}, musicPermissionGranted=${currentState.musicPermissionGranted}")
        if (currentState.musicChecked && isCheckboxClick) {
            // Uncheck music
            Timber.d("DataSelectionVM: BRANCH 1 - Unchecking music checkbox")
            _uiState.update {
                it.copy(
                    musicChecked = false
                )
            }
            // The selected total is recomputed only after the flag is cleared, so it reads the
            // state without music.
            calculateTotalSelectedSize()
        } else if (!currentState.musicPermissionGranted) {
            Timber.d("DataSelectionVM: BRANCH 2 - No permission, musicChecked=${currentState.musicChecked}")
            // Request permission when the checkbox is unchecked and user clicks it (to check it) or clicks the text
            // Only request if we're going to check it (musicChecked should be false at this point)
            if (!currentState.musicChecked) {
                Timber.d("DataSelectionVM: BRANCH 2a - Requesting music permission now")
                requestMediaPermission("music")
            } else {
                // Clicking "music" text but checkbox is already checked - no change needed
                Timber.d("DataSelectionVM: BRANCH 2b - music already checked, skipping permission request")
            }
            // Don't change musicChecked state here - wait for permission result
        } else {
            Timber.d("DataSelectionVM: BRANCH 3 - Toggling music checkbox normally")
            // Permission is already granted, just toggle normally
            // Toggle for both checkbox clicks and music text clicks
            updateMusicChecked(!currentState.musicChecked)
        }
    }

    // Documents checkbox click handler
    fun handleDocumentsCheckboxClick(isCheckboxClick: Boolean) {
        val currentState = _uiState.value
        Timber.d("DataSelectionVM: handleDocumentsCheckboxClick - isCheckboxClick=$isCheckboxClick, documentsChecked=${currentState.documentsChecked}, documentsPermissionGranted=${currentState.documentsPermissionGranted}")
        if (currentState.documentsChecked && isCheckboxClick) {
            // Uncheck documents
            Timber.d("DataSelectionVM: BRANCH 1 - Unchecking documents checkbox")
            _uiState.update {
                it.copy(
                    documentsChecked = false
                )
            }
            // The selected total is recomputed only after the flag is cleared, so it reads the
            // state without documents.
            calculateTotalSelectedSize()
        } else if (!currentState.documentsPermissionGranted) {
            Timber.d("DataSelectionVM: BRANCH 2 - No permission, documentsChecked=${currentState.documentsChecked}")
            // Request permission when the checkbox is unchecked and user clicks it (to check it) or clicks the text
            // Only request if we're going to check it (documentsChecked should be false at this point)
            if (!currentState.documentsChecked) {
                Timber.d("DataSelectionVM: BRANCH 2a - Requesting documents permission now")
                requestMediaPermission("documents")
            } else {
                // Clicking "documents" text but checkbox is already checked - no change needed
                Timber.d("DataSelectionVM: BRANCH 2b - documents already checked, skipping permission request")
            }
            // Don't change documentsChecked state here - wait for permission result
        } else {
            Timber.d("DataSelectionVM: BRANCH 3 - Toggling documents checkbox normally")
            // Permission is already granted, just toggle normally
            // Toggle for both checkbox clicks and documents text clicks
            updateDocumentsChecked(!currentState.documentsChecked)
        }
    }

    /**
     * Raises a request flag in state rather than asking directly. The flag and dataType stay set
     * until clearMediaPermissionTrigger resets them, so calling this again before that only
     * overwrites dataType.
     */
    private fun requestMediaPermission(dataType: String) {
        Timber.d("DataSelectionVM: requestMediaPermission() called for dataType=$dataType")
        Timber.d("DataSelectionVM: Setting shouldTriggerMediaPermission=true, mediaPermissionDataType=$dataType")
        _uiState.update {
            it.copy(
                shouldTriggerMediaPermission = true,
                mediaPermissionDataType = dataType
            )
        }
        Timber.d("DataSelectionVM: State updated - shouldTriggerMediaPermission=${_uiState.value.shouldTriggerMediaPermission}, mediaPermissionDataType=${_uiState.value.mediaPermissionDataType}")
    }

    /**
     * Resets every per-type trigger as well as the media one, and nulls dataType, so no stale
     * request stays visible in state.
     */
    fun clearMediaPermissionTrigger() {
        Timber.d("DataSelectionVM: clearMediaPermissionTrigger() called - resetting shouldTriggerMediaPermission to false")
        _uiState.update {
            it.copy(
                shouldTriggerPhotosPermission = false,
                shouldTriggerVideosPermission = false,
                shouldTriggerMusicPermission = false,
                shouldTriggerDocumentsPermission = false,
                shouldTriggerMediaPermission = false,
                mediaPermissionDataType = null
            )
        }
    }

    fun onMediaPermissionResult(dataType: String, isGranted: Boolean) {
        Timber.d("DataSelectionVM: Media permission result for $dataType: $isGranted")
        // Runs whatever the result, so the permission flags in state are refreshed on denial too.
        checkPermissions()
        if (isGranted) {
            // Reload media counts on IO dispatcher
            viewModelScope.launch(Dispatchers.IO) {
                loadMediaCounts(isInitialLoad = false)
            }
        }
    }

    fun onCameraPermissionResult(isGranted: Boolean) {
        // Selections are saved only when camera permission is granted. A denial leaves them
        // unsaved and puts an error message in state.
        if (isGranted) {
            // Camera permission granted, save settings
            saveSelections()
        } else {
            // Permission denied
            _uiState.update {
                it.copy(
                    error = "camera permission required"
                )
            }
        }
    }

}
