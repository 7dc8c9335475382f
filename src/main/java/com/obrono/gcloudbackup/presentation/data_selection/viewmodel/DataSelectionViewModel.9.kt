package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.compose.runtime.mutableStateListOf
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.UserAccountData
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

class DataSelectionViewModel constructor(
    private val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
) : ViewModel() {
    private val _uiState = MutableStateFlow(DataSelectionUiState())
    val uiState: StateFlow<DataSelectionUiState> = _uiState.asStateFlow()

    // Queue for managing permission dialogs
    private val _visiblePermissionDialogQueue = mutableStateListOf<String>()

    // Permission queue processing state
    private var _isProcessingPermissionQueue = false

    /**
     * Handle permission result from user interaction
     */
    fun onPermissionResult(permission: String, isGranted: Boolean) {
        Timber.d("onPermissionResult: permission=$permission, isGranted=$isGranted")

        // Dismiss current dialog
        _uiState.update {
            // Every dialog flag is cleared whichever permission answered, so no permission or
            // denied dialog stays on screen once a result arrives.
            it.copy(
                showContactsPermissionDialog = false,
                showCallLogsPermissionDialog = false,
                showMessagesPermissionDialog = false,
                showContactsDeniedDialog = false,
                showCallLogsDeniedDialog = false,
                showMessagesDeniedDialog = false,
            )
        }

        // Debug: Log current state before processing
        val currentState = _uiState.value
        Timber.d("onPermissionResult BEFORE: contactsChecked=${currentState.contactsChecked}, callLogsChecked=${currentState.callLogsChecked}, messagesChecked=${currentState.messagesChecked}")

        // Atomic update of the permission state
        _uiState.update { state ->
            when (permission) {
                Manifest.permission.READ_CONTACTS -> {
                    Timber.d("onPermissionResult: Processing READ_CONTACTS, isGranted=$isGranted, preserving contactsChecked=${state.contactsChecked}")
                    // Contacts is the only permission that sets two grant fields. The checked
                    // flags are left alone in all branches, so a user's selection survives a
                    // denial.
                    state.copy(
                        contactsPermissionGranted = isGranted,
                        hasContactsPermission = isGranted,
                    )
                }
                Manifest.permission.READ_CALL_LOG -> {
                    Timber.d("onPermissionResult: Processing READ_CALL_LOG, isGranted=$isGranted, preserving callLogsChecked=${state.callLogsChecked}")
                    state.copy(
                        callLogsPermissionGranted = isGranted,
                    )
                }
                Manifest.permission.READ_SMS -> {
                    Timber.d("onPermissionResult: Processing READ_SMS, isGranted=$isGranted, preserving messagesChecked=${state.messagesChecked}")
                    state.copy(
                        messagesPermissionGranted = isGranted,
                    )
                }
                else -> {
                    // An unrecognised permission leaves the state as it was, but the queue flag
                    // below is still reset and a grant still advances the queue.
                    state
                }
            }
        }

        // Debug: Log state after processing
        val afterState = _uiState.value
        Timber.d("onPermissionResult AFTER: contactsChecked=${afterState.contactsChecked}, callLogsChecked=${afterState.callLogsChecked}, messagesChecked=${afterState.messagesChecked}")
        // Runs after the grant fields change, even though only the checked flags and sizes feed
        // the total.
        calculateTotalSelectedSize()

        // Reset processing state and move to next permission in queue

        _isProcessingPermissionQueue = false

        // Only continue with next permission immediately if granted;
        // a denied permission waits for the dialog handling
        if (isGranted) {
            Timber.d("onPermissionResult: Permission granted, moving to next in queue")
            viewModelScope.launch {
                // Waits 300 ms before the next queued permission is processed.
                delay(300)
                processNextPermissionInQueue()
            }
        } else {
            Timber.d("onPermissionResult: Permission denied, waiting for dialog handling")
            // Don't call processNextPermissionInQueue() here - let dialog handling manage it
        }

        if (isGranted) {
            // Data for a granted permission loads on the IO dispatcher, alongside the queue step
            // above rather than after it.
            viewModelScope.launch(Dispatchers.IO) {
                loadDataForPermission(permission)
            }
        }
    }

    /**
     * Request permission for a specific data type
     */
    fun requestPermissionForDataType(dataType: String) {
        Timber.d("DataSelectionViewModel: Requesting permission for data type: $dataType")

        when (dataType) {
            "contacts" -> {
                // Check if permission already exists before requesting
                if (context.checkSelfPermission(Manifest.permission.READ_CONTACTS) != PackageManager.PERMISSION_GRANTED) {
                    addPermissionToQueue(Manifest.permission.READ_CONTACTS)
                }
            }
            "call_logs" -> {
                // Check if permission already exists before requesting
                if (context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) != PackageManager.PERMISSION_GRANTED) {
                    addPermissionToQueue(Manifest.permission.READ_CALL_LOG)
                }
            }
            "messages" -> {
                // Check if permission already exists before requesting
                if (context.checkSelfPermission(Manifest.permission.READ_SMS) != PackageManager.PERMISSION_GRANTED) {
                    addPermissionToQueue(Manifest.permission.READ_SMS)
                }
            }
            "photos", "videos", "music", "documents" -> {
                // Only handle storage permissions here
                if (!hasStoragePermission()) {
                    Timber.d("DataSelectionViewModel: Storage permission needed for $dataType")
                    _uiState.update {
                        it.copy(showStoragePermissionDialog = true)
                    }
                }
            }
            else -> {
                Timber.w("DataSelectionViewModel: Unknown data type for permission request: $dataType")
            }
        }
    }

    /**
     * Add permission to the queue for dialog handling
     */
    private fun addPermissionToQueue(permission: String) {
        // Each permission is queued at most once. The state receives a copy of the list, so later
        // queue changes only show up through another update.
        if (!_visiblePermissionDialogQueue.contains(permission)) {
            Timber.d("DataSelectionViewModel: Adding permission dialog for $permission")
            _visiblePermissionDialogQueue.add(permission)
            _uiState.update { it.copy(currentPermissionDialog = _visiblePermissionDialogQueue.toList()) }
        }
    }

    /**
     * Check if storage permission is granted (API-level aware)
     */
    private fun hasStoragePermission(): Boolean {
        // On API 30 and above, media types need all-files access rather than
        // READ_EXTERNAL_STORAGE.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+ checks all files access
            Environment.isExternalStorageManager()
        } else {
            // Android 10 and below use READ_EXTERNAL_STORAGE
            context.checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }
    }

    /**
     * Mark storage permission dialog as dismissed
     */
    fun onStoragePermissionRequested() {
        _uiState.update {
            it.copy(showStoragePermissionDialog = false)
        }
    }


    private fun loadUserPlanInfo()  {
        viewModelScope.launch {
            try {
                // Each value the preference emits is parsed again, so the plan flag follows later
                // changes to the stored user data.
                getPreferenceUseCase(
                    "settings_user_data",
                    ""
                ).collect { userDataJson ->
                    try {
                        val userData =
                            Gson().fromJson(userDataJson, UserAccountData::class.java)
                        // A null userData or planType gives isFreePlan = false because of the ==
                        // true comparison.
                        Timber.d("DataSelection: User data loaded, plan type: ${userData?.planType}")

                        _uiState.update {
                            // Matches "Free" anywhere in planType, ignoring case, so
                            // "free_monthly" also counts as a free plan.
                            it.copy(
                                isFreePlan = userData?.planType?.contains(
                                    "Free",
                                    ignoreCase = true
                                ) == true
                            )
                        }
                    } catch (e: Exception) {
                        Timber.e(e, "Error parsing user data JSON")
                        // Default to free plan on error
                        _uiState.update { it.copy(isFreePlan = true) }
                    }
                }
            } catch (e: Exception) {
                // Only a failure of the preference flow itself also zeroes the storage limit and
                // sets the plan name. A parse failure changes isFreePlan alone.
                Timber.e(e, "Error loading user plan info")
                _uiState.update {
                    it.copy(
                        planStorageLimit = 0L,
                        isFreePlan = true,
                        planName = "Free"
                    )
                }
            }
        }
    }

    /**
     * Calculate total selected size
     */
    private fun calculateTotalSelectedSize() {
        val state = _uiState.value
        // Photos and videos count the camera-only size when that option is on. With photos checked
        // and camera-only (200), videos unchecked and music checked (50), the total is 250.
        // Contacts, call logs and messages add nothing here.
        val baseSelectedSize = (if (state.photosChecked) if (state.photosCameraOnly) state.photosCameraSize else state.photosSize else 0L) +
                (if (state.videosChecked) if (state.videosCameraOnly) state.videosCameraSize else state.videosSize else 0L) +
                (if (state.musicChecked) state.musicSize else 0L) +
                (if (state.documentsChecked) state.documentsSize else 0L)
        _uiState.update {
            it.copy(
                selectedSize = baseSelectedSize
                )
            }

        calculateNewlySelectedSize()
    }

}
