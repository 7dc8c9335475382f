package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.scanner.CallLogScanner
import com.obrono.gcloudbackup.data.scanner.ContactScanner
import com.obrono.gcloudbackup.data.scanner.DocumentScanner
import com.obrono.gcloudbackup.data.scanner.ImageScanner
import com.obrono.gcloudbackup.data.scanner.MessageScanner
import com.obrono.gcloudbackup.data.scanner.MusicScanner
import com.obrono.gcloudbackup.data.scanner.VideoScanner
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Tracks per-category permission state and device/cloud item counts and sizes for the data
 * selection screen.
 */
@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    private val imageScanner: ImageScanner,
    private val videoScanner: VideoScanner,
    private val musicScanner: MusicScanner,
    private val documentScanner: DocumentScanner,
    private val contactScanner: ContactScanner,
    private val callLogScanner: CallLogScanner,
    private val messageScanner: MessageScanner
) : ViewModel() {

    /**
     * update{} applies each change atomically, so writes from the reload coroutine don't overwrite
     * one another.
     */
    private val _uiState = MutableStateFlow(DataSelectionUiState())

    /**
     * Reloads permissions and counts each time the screen resumes, so changes made outside the app
     * show up.
     */
    fun onResume() {
        Timber.d("DataSelectionVM: onResume() called")
        // Clear the permission flags so checkPermissions() evaluates them afresh
        _uiState.update {
            it.copy(
                photosPermissionGranted = false,
                videosPermissionGranted = false,
                musicPermissionGranted = false,
                documentsPermissionGranted = false,
                contactsPermissionGranted = false,
                callLogsFullPermissionGranted = false,
                messagesPermissionGranted = false,
            )
        }
        // Must run after the reset and before the launch, because the coroutine below decides what
        // to reload from these flags.
        checkPermissions()
        Timber.d("DataSelectionVM: onResume - permissions checked, " +
                "photos=${_uiState.value.photosPermissionGranted}, " +
                "videos=${_uiState.value.videosPermissionGranted}, " +
                "music=${_uiState.value.musicPermissionGranted}, " +
                "documents=${_uiState.value.documentsPermissionGranted}"
        )

        // Scanner calls run on IO; each state write switches to Main. Categories run one after
        // another, so a slow scanner delays every later one.
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // Each category is gated on the flag as it stands when this line runs. A category
                // without permission keeps whatever counts it already had in state.
                if (_uiState.value.photosPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading photos count")
                    // Device and cloud summaries are fetched before one combined update, so the UI
                    // never shows a new device count beside an old cloud count.
                    val photosDeviceData = imageScanner.getMediaSummary(isLocal = true)
                    val photosCloudData = imageScanner.getMediaSummary(false)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                photosDeviceCount = photosDeviceData.count,
                                photosDeviceSize = photosDeviceData.sizeInBytes,
                                photosCloudCount = photosCloudData.count,
                                photosCloudSize = photosCloudData.sizeInBytes,
                                photosRequiredPermissionsGranted = photosDeviceData.requiredPermissionsGranted
                            )
                        }
                    }
                }

                if (_uiState.value.videosPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading videos count")
                    val videosDeviceData = videoScanner.getMediaSummary(isLocal = true)
                    val videosCloudData = videoScanner.getMediaSummary(isLocal = false)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                videosDeviceCount = videosDeviceData.count,
                                videosDeviceSize = videosDeviceData.sizeInBytes,
                                videosCloudCount = videosCloudData.count,
                                videosCloudSize = videosCloudData.sizeInBytes,
                                videosRequiredPermissionsGranted = videosDeviceData.requiredPermissionsGranted
                            )
                        }
                    }
                }

                if (_uiState.value.musicPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading music count")
                    // Only the cloud side is refreshed for music; device counts are left untouched
                    // here.
                    val musicCloudData = musicScanner.getMediaSummary(false)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                musicCloudCount = musicCloudData.count,
                                musicCloudSize = musicCloudData.sizeInBytes,
                            )
                        }
                    }
                }

                if (_uiState.value.documentsPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading documents count")
                    // Like music, documents refresh only their cloud count and size.
                    val documentsCloudData = documentScanner.getMediaSummary(false)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                documentsCloudCount = documentsCloudData.count,
                                documentsCloudSize = documentsCloudData.sizeInBytes,
                            )
                        }
                    }
                }

                if (_uiState.value.contactsPermissionGranted) {
                    // Contacts, call logs and messages refresh only device-side counts and size;
                    // no cloud summary is fetched for them.
                    val contactsDeviceData = contactScanner.getMediaSummary(isLocal = true)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                contactsDeviceCount = contactsDeviceData.count,
                                contactsDeviceSize = contactsDeviceData.sizeInBytes,
                            )
                        }
                    }
                }

                if (_uiState.value.callLogsFullPermissionGranted) {
                    val callLogsDeviceData = callLogScanner.getMediaSummary(isLocal = true)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                callLogsDeviceCount = callLogsDeviceData.count,
                                callLogsDeviceSize = callLogsDeviceData.sizeInBytes,
                            )
                        }
                    }
                }

                if (_uiState.value.messagesPermissionGranted) {
                    val messagesDeviceData = messageScanner.getMediaSummary(isLocal = true)
                    withContext(Dispatchers.Main) {
                        _uiState.update { currentState ->
                            currentState.copy(
                                messagesDeviceCount = messagesDeviceData.count,
                                messagesDeviceSize = messagesDeviceData.sizeInBytes,
                            )
                        }
                    }
                }

                withContext(Dispatchers.Main) {
                    _uiState.update { currentState ->
                        currentState.copy()
                    }
                }

                // Runs only after every permitted category has been counted, and before isLoading
                // is cleared.
                checkAndRequestMissingPermissions()

                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(isLoading = false) }
                }
            } catch (e: Exception) {
                Timber.e(e, "DataSelectionVM: onResume - error loading counts")
                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        }
    }
}
