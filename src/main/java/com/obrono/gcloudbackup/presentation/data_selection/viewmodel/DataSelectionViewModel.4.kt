package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.Manifest
import androidx.lifecycle.ViewModel
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * Holds the backup selection for each data type. A type's checked flag changes only while its
 * permission flag is granted, except for the direct-uncheck branch in each click handler.
 */
class DataSelectionViewModel : ViewModel() {

    // Tracks which permissions have been requested in this app session
    private val _requestedPermissionsThisSession = mutableSetOf<String>()

    /**
     * Every checked-flag change is followed by calculateTotalSelectedSize, so the selected total
     * follows the latest flags.
     */
    private val _uiState = MutableStateFlow(DataSelectionUiState())

    // # Update checked states with logging
    fun updatePhotosChecked(checked: Boolean) {
//         Only allow checking if permission is granted
        Timber.d("DataSelectionVM: updatePhotosChecked($checked) called, photosPermissionGranted=${_uiState.value.photosPermissionGranted}")
        // The gate also blocks false. Without permission, nothing in this method can clear
        // photosChecked; handlePhotosCheckboxClick does that directly.
        if (!_uiState.value.photosPermissionGranted) {
            Timber.d("DataSelectionVM: updatePhotosChecked - BLOCKED, no permission")
            return
        }

        Timber.d("DataSelectionVM: updatePhotosChecked - ALLOWED, setting photosChecked=$checked")
        _uiState.update { it.copy(photosChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }
    /**
     * Not gated by permission. The camera-only flag can change while photos are unchecked or
     * ungranted, and the size is still recalculated.
     */
    fun updatePhotosCameraOnly(cameraOnly: Boolean) {
        _uiState.update { it.copy(photosCameraOnly = cameraOnly) }
        calculateTotalSelectedSize() // Recalculate size when toggle changes
    }


    fun updateVideosChecked(checked: Boolean) {
//         Only allow checking if permission is granted
        Timber.d("DataSelectionVM: updateVideosChecked($checked) called, videosPermissionGranted=${_uiState.value.videosPermissionGranted}")

        if (!_uiState.value.videosPermissionGranted) {
            Timber.d("DataSelectionVM: updateVideosChecked - BLOCKED, no permission")
            return
        }

        Timber.d("DataSelectionVM: updateVideosChecked - ALLOWED, setting videosChecked=$checked")
        _uiState.update { it.copy(videosChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }
    fun updateVideosCameraOnly(cameraOnly: Boolean) {
        _uiState.update { it.copy(videosCameraOnly = cameraOnly) }
        calculateTotalSelectedSize() // Recalculate size when toggle changes
    }


    fun updateMusicChecked(checked: Boolean) {
        Timber.d("DataSelectionVM: updateMusicChecked($checked) called, musicPermissionGranted=${_uiState.value.musicPermissionGranted}")

//         Only allow checking if permission is granted
        if (!_uiState.value.musicPermissionGranted) {
            Timber.d("DataSelectionVM: updateMusicChecked - BLOCKED, no permission")
            return
        }

        Timber.d("DataSelectionVM: updateMusicChecked - ALLOWED, setting musicChecked=$checked")
        _uiState.update { it.copy(musicChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }

    fun updateDocumentsChecked(checked: Boolean) {
        Timber.d("DataSelectionVM: updateDocumentsChecked($checked) called, documentsPermissionGranted=${_uiState.value.documentsPermissionGranted}")

//         Only allow checking if permission is granted
        if (!_uiState.value.documentsPermissionGranted) {
            Timber.d("DataSelectionVM: updateDocumentsChecked - BLOCKED, no permission")
            return
        }

        Timber.d("DataSelectionVM: updateDocumentsChecked - ALLOWED, setting documentsChecked=$checked")
        _uiState.update { it.copy(documentsChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }

    fun updateContactsChecked(checked: Boolean) {
//         Only allow checking if permission is granted

        if (!_uiState.value.contactsPermissionGranted) {
            return
        }

        _uiState.update { it.copy(contactsChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }
    fun handleContactsCheckboxClick(isCheckboxClick: Boolean, isPermanentlyDenied: Boolean = false) {
        Timber.d("DataSelectionVM: handleContactsCheckboxClick called - isCheckboxClick: $isCheckboxClick, isPermanentlyDenied: $isPermanentlyDenied")

        // Read once; every branch below decides from this snapshot, not from later updates.
        val currentState = _uiState.value
        Timber.d("DataSelectionVM: contactsChecked: ${currentState.contactsChecked}, permissionGranted: ${currentState.contactsPermissionGranted}")

        // If currently checked and this is a direct checkbox click, just uncheck it without permission check
        if (currentState.contactsChecked && isCheckboxClick) {
            Timber.d("DataSelectionVM: Unchecking contacts checkbox")
            // Writes the state directly instead of calling updateContactsChecked. That method
            // returns early without permission, so a checked box could not be cleared after the
            // grant was revoked.
            _uiState.update { it.copy(contactsChecked = false) }
            calculateTotalSelectedSize()
            return
        }

        // If not granted, request permission
        if (!currentState.contactsPermissionGranted) {
            // Not granted but still checked: no request is made and the box stays checked until a
            // direct checkbox click clears it.
            if (!currentState.contactsChecked) {
                Timber.d("DataSelectionVM: User manually requesting contacts permission, clearing session tracking")
                // The entry is removed before the request, so this user tap is not counted as
                // already requested this session.
                _requestedPermissionsThisSession.remove(Manifest.permission.READ_CONTACTS)
                requestPermissionWithRationaleCheck(
                    Manifest.permission.READ_CONTACTS,
                    "contacts",
                    isPermanentlyDenied
                )
            }
            return
        }

        // If permission granted, toggle checkbox directly
        Timber.d("DataSelectionVM: Toggling contacts checkbox normally")
        // Toggles from the snapshot read at the top. updateContactsChecked checks the permission
        // again against the live state, so a revocation in between makes this a no-op.
        updateContactsChecked(!currentState.contactsChecked)
    }


    fun updateCallLogsChecked(checked: Boolean) {
        // Only the full call-log grant counts; any weaker call-log state leaves the flag
        // unchanged.
        if (!_uiState.value.callLogsFullPermissionGranted) {
            return    // Can't change something if you don't have access, ignore  it
        }
        _uiState.update { it.copy(callLogsChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }

    fun handleCallLogsCheckboxClick(isCheckboxClick: Boolean, isPermanentlyDenied: Boolean = false) {
        Timber.d("DataSelectionVM: handleCallLogsCheckboxClick called - isCheckboxClick: $isCheckboxClick, isPermanentlyDenied: $isPermanentlyDenied")

        val currentState = _uiState.value
        Timber.d("DataSelectionVM: callLogsChecked: ${currentState.callLogsChecked}, permissionGranted: ${currentState.callLogsFullPermissionGranted}")

        // If currently checked and this is a direct checkbox click, just uncheck it without permission check
        if (currentState.callLogsChecked && isCheckboxClick) {
            Timber.d("DataSelectionVM: Unchecking call logs checkbox")
            // Bypasses updateCallLogsChecked so unchecking works without the full grant.
            _uiState.update { it.copy(callLogsChecked = false) }
            calculateTotalSelectedSize()
            return
        }

        // If not granted, request permission
        if (!currentState.callLogsFullPermissionGranted) {
            // No request while already checked; the only way out of that state is a direct
            // checkbox click.
            if (!currentState.callLogsChecked) {
                Timber.d("DataSelectionVM: User manually requesting call logs permission, clearing session tracking")
                // Both READ_CONTACTS and READ_CALL_LOG are cleared here, although only
                // READ_CALL_LOG is requested below.
                _requestedPermissionsThisSession.remove(Manifest.permission.READ_CONTACTS)
                _requestedPermissionsThisSession.remove(Manifest.permission.READ_CALL_LOG)
                requestPermissionWithRationaleCheck(
                    Manifest.permission.READ_CALL_LOG,
                    "call_logs",
                    isPermanentlyDenied
                )
            }
            return
        }

        // If permission granted, toggle checkbox directly
        Timber.d("DataSelectionVM: Toggling call logs checkbox normally")
        updateCallLogsChecked(!currentState.callLogsChecked)
    }


    fun updateMessagesChecked(checked: Boolean) {
//         Only allow checking if permission is granted
        if (!_uiState.value.messagesPermissionGranted) {
            return
        }

        _uiState.update { it.copy(messagesChecked = checked) }
        calculateTotalSelectedSize() // Recalculate total selected size
    }


    fun handleMessagesCheckboxClick(isCheckboxClick: Boolean, isPermanentlyDenied: Boolean = false) {
        Timber.d("DataSelectionVM: handleMessagesCheckboxClick called - isCheckboxClick: $isCheckboxClick, isPermanentlyDenied: $isPermanentlyDenied")

        val currentState = _uiState.value
        Timber.d("DataSelectionVM: messagesChecked: ${currentState.messagesChecked}, permissionGranted: ${currentState.messagesPermissionGranted}")

        // If currently checked and this is a direct checkbox click, just uncheck it without permission check
        if (currentState.messagesChecked && isCheckboxClick) {
            Timber.d("DataSelectionVM: Unchecking messages checkbox")
            // Direct write so messages can be unchecked even after permission is lost.
            _uiState.update { it.copy(messagesChecked = false) }
            calculateTotalSelectedSize()
            return
        }

        // If not granted, request permission
        if (!currentState.messagesPermissionGranted) {
            if (!currentState.messagesChecked) {
                Timber.d("DataSelectionVM: User manually requesting messages permission, clearing session tracking")
                _requestedPermissionsThisSession.remove(Manifest.permission.READ_SMS)
                requestPermissionWithRationaleCheck(
                    Manifest.permission.READ_SMS,
                    "messages",
                    isPermanentlyDenied
                )
            }
            return
        }

        // If permission granted, toggle checkbox directly
        Timber.d("DataSelectionVM: Toggling messages checkbox normally")
        // updateMessagesChecked re-checks messagesPermissionGranted, so this toggle is dropped if
        // the grant was lost since the snapshot.
        updateMessagesChecked(!currentState.messagesChecked)
    }

    fun handlePhotosCheckboxClick(isCheckboxClick: Boolean) {
        val currentState = _uiState.value
        Timber.d("DataSelectionVM: handlePhotosCheckboxClick - isCheckboxClick=$isCheckboxClick, photosChecked=${currentState.photosChecked}, photosPermissionGranted=${currentState.photosPermissionGranted}")

        // If currently checked and this is a direct checkbox click, just uncheck it
        if (currentState.photosChecked && isCheckboxClick) {
            Timber.d("DataSelectionVM: BRANCH 1 - Unchecking photos checkbox")
            _uiState.update { it.copy(photosChecked = false) }
            calculateTotalSelectedSize()
            return
        }

        // If we don't have permission, request it
        if (!currentState.photosPermissionGranted) {
            Timber.d("DataSelectionVM: BRANCH 2 - No permission, photosChecked=${currentState.photosChecked}")
            // Unlike contacts, call logs and messages, photos goes through requestMediaPermission
            // and clears no session tracking first.
            if (!currentState.photosChecked) {
                Timber.d("DataSelectionVM: BRANCH 2a - Requesting photos permission now")
                requestMediaPermission("photos")
            } else {
                Timber.d("DataSelectionVM: BRANCH 2b - photos already checked, skipping permission request")
            }
            return
        }

        // If we have permission, toggle the checkbox directly
        Timber.d("DataSelectionVM: BRANCH 3 - Toggling photos checkbox normally")
        // updatePhotosChecked repeats the permission check and logs, so a toggle here can still be
        // blocked.
        updatePhotosChecked(!currentState.photosChecked)
    }
}
