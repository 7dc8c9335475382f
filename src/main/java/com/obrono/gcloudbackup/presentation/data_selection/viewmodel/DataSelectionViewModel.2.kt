package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.Manifest
import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for data selection screen.
 */
class DataSelectionViewModel(
    val context: Context,
    private val storeDataCoordinator: StoreDataCoordinator,
) : ViewModel() {

    private val _uiState = MutableStateFlow(DataSelectionUiState())
    
    // Queue for sequential permission requests
    private val _pendingPermissionQueue = mutableListOf<Pair<String, String>>() // (permission, dataType)

    /**
     * Permission names in this set are left out when the queue is built, even if the matching item
     * is still checked and ungranted.
     */
    private val _requestedPermissionsThisSession = mutableSetOf<String>()

    // Prevent duplicate permission request dialogs
    private var _isProcessingPermissionQueue = false

    init {

        // This runs with isInitialLoad left at its default of false.
        loadMediaCounts()
        
        // Query billing products early to check trial eligibility
        queryBillingProducts()
    }
    
    /**
     * Loads the store products used for trial detection.
     * Failures are logged and otherwise ignored.
     */
    private fun queryBillingProducts() {
        // The launch is tied to viewModelScope, so it stops when the ViewModel is cleared. A
        // failure is only logged and does not change the UI state.
        viewModelScope.launch {
            try {
                Timber.d("DataSelection: Loading store products for trial detection")
                storeDataCoordinator.loadCompleteProducts()
                Timber.d("DataSelection: Store products loaded successfully")
            } catch (e: Exception) {
                Timber.e(e, "DataSelection: Error loading store products")
            }
        }
    }

    /**
     * Load media counts and sizes from device.
     * Delegates to LoadMediaCountsTask for processing.
     */
    fun loadMediaCounts(isInitialLoad: Boolean = false) {
        viewModelScope.launch {
            // The task receives this ViewModel and runs inside its scope.
            loadMediaCountsTask(isInitialLoad, this@DataSelectionViewModel)
        }
    }

    private fun checkPermissions() {
        // For Android 11+, we need ALL FILES ACCESS instead of runtime media permissions
        val mediaPermissions = checkMediaPermissions()
        // The list always has four entries in the order images, videos, music, documents, and all
        // four share one value.
        val hasImagesPermission = mediaPermissions[0]
        val hasVideosPermission = mediaPermissions[1]
        val hasMusicPermission = mediaPermissions[2]
        val hasDocumentsPermission = mediaPermissions[3]
        
        // Contacts and the call-log contacts flag both read READ_CONTACTS, so after this update
        // they always hold the same value.
        _uiState.update {
            it.copy(
                contactsPermissionGranted = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED,
                callLogsPermissionGranted = context.checkSelfPermission(Manifest.permission.READ_CALL_LOG) == PackageManager.PERMISSION_GRANTED,
                callLogsContactsPermissionGranted = context.checkSelfPermission(Manifest.permission.READ_CONTACTS) == PackageManager.PERMISSION_GRANTED,
                messagesPermissionGranted = context.checkSelfPermission(Manifest.permission.READ_SMS) == PackageManager.PERMISSION_GRANTED,
                imagesPermissionGranted = hasImagesPermission,
                videosPermissionGranted = hasVideosPermission,
                audioPermissionGranted = hasMusicPermission,
                documentsPermissionGranted = hasDocumentsPermission
            )
        }
    }
    
    /**
     * Check media (images, videos, audio, documents) permissions.
     * For Android 11+, returns ALL FILES ACCESS status for all 4 types or none.
     * For Android 10 and below, returns READ_EXTERNAL_STORAGE status for all 4 types or none.
     */
    private fun checkMediaPermissions(): List<Boolean> {
        // From API 30 (R) every media type depends on all-files access through
        // Environment.isExternalStorageManager(); below that, READ_EXTERNAL_STORAGE decides all
        // four.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // Android 11+: We need ALL FILES ACCESS for all media types
            val hasAllFilesAccess = Environment.isExternalStorageManager()
            Timber.d("DataSelectionVM: checkMediaPermissions - Android 11+, hasAllFilesAccess=$hasAllFilesAccess")
            // Return the same status for all 4 types
            listOf(hasAllFilesAccess, hasAllFilesAccess, hasAllFilesAccess, hasAllFilesAccess)
        } else {
            // Android 10 and below: We need READ_EXTERNAL_STORAGE for all media types
            val hasStorage = ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.READ_EXTERNAL_STORAGE
            ) == PackageManager.PERMISSION_GRANTED
            Timber.d("DataSelectionVM: checkMediaPermissions - Android 10 or below, hasStorage=$hasStorage")
            // Return the same status for all 4 types
            listOf(hasStorage, hasStorage, hasStorage, hasStorage)
        }
    }

    /**
     * Check if any selected items are missing permissions and request them.
     * Permissions already requested this session are skipped.
     */
    private suspend fun checkAndRequestMissingPermissions() {
        // GUARD: Don't proceed if already processing permissions
        if (_isProcessingPermissionQueue || _pendingPermissionQueue.isNotEmpty()) {
            // Returning here keeps a second call from rebuilding the queue while a request from an
            // earlier pass is still pending.
            Timber.d("DataSelectionVM: Permission queue already processing or has pending items, skipping")
            return
        }
        
        // One snapshot is read, so every check in this pass sees the same checked and granted
        // flags.
        val state = _uiState.value
        
        Timber.d("DataSelectionVM: Checking for missing permissions on selected items")
        Timber.d("DataSelectionVM: Contacts - checked: ${state.contactsChecked}, permission: ${state.contactsPermissionGranted}")
        Timber.d("DataSelectionVM: Call logs - checked: ${state.callLogsChecked}, full permission: ${state.callLogsFullPermissionGranted}")
        Timber.d("DataSelectionVM: Messages - checked: ${state.messagesChecked}, permission: ${state.messagesPermissionGranted}")
        
        // Build queue of missing permissions
        val missingPermissions = mutableListOf<Pair<String, String>>()
        
        // Check Contacts
        if (state.contactsChecked && !state.contactsPermissionGranted) {
            // Skip if already requested this session
            if (!_requestedPermissionsThisSession.contains(Manifest.permission.READ_CONTACTS)) {
                missingPermissions.add(Manifest.permission.READ_CONTACTS to "contacts")
                Timber.i("DataSelectionVM: Contacts permission needed")
            } else {
                Timber.d("DataSelectionVM: Contacts permission already requested this session, skipping")
            }
        }
        
        // Check Call Logs (needs both READ_CALL_LOG and READ_CONTACTS)
        if (state.callLogsChecked) {
            // Check READ_CONTACTS for call logs
            if (!state.callLogsContactsPermissionGranted) {
                // Check if no duplicate exists in queue or session
                if (missingPermissions.none { it.first == Manifest.permission.READ_CONTACTS } &&
                    !_requestedPermissionsThisSession.contains(Manifest.permission.READ_CONTACTS)) {
                    // READ_CONTACTS serves both contacts and call logs but is queued only once,
                    // tagged "contacts" when that item already added it. For example, with
                    // contacts and call logs checked and nothing granted or requested, the queue
                    // becomes [READ_CONTACTS to "contacts", READ_CALL_LOG to "call_logs"].
                    missingPermissions.add(Manifest.permission.READ_CONTACTS to "call_logs")
                    Timber.i("DataSelectionVM: Contacts permission needed for call logs")
                } else if (_requestedPermissionsThisSession.contains(Manifest.permission.READ_CONTACTS)) {
                    Timber.d("DataSelectionVM: Contacts permission (for call logs) already requested this session, skipping")
                }
            }
            
            // Check READ_CALL_LOG for call logs
            if (!state.callLogsPermissionGranted) {
                // Check if no duplicate exists in session
                if (!_requestedPermissionsThisSession.contains(Manifest.permission.READ_CALL_LOG)) {
                    missingPermissions.add(Manifest.permission.READ_CALL_LOG to "call_logs")
                    Timber.i("DataSelectionVM: Call logs permission needed")
                } else {
                    Timber.d("DataSelectionVM: Call logs permission already requested this session, skipping")
                }
            }
        }
        
        // Check Messages
        if (state.messagesChecked && !state.messagesPermissionGranted) {
            // Check if no duplicate exists in session
            if (!_requestedPermissionsThisSession.contains(Manifest.permission.READ_SMS)) {
                missingPermissions.add(Manifest.permission.READ_SMS to "messages")
                Timber.i("DataSelectionVM: Messages permission needed")
            } else {
                Timber.d("DataSelectionVM: Messages permission already requested this session, skipping")
            }
        }
        
        // If no missing permissions, we're done
        if (missingPermissions.isEmpty()) {
            Timber.d("DataSelectionVM: No missing permissions for selected items")
            // With nothing missing, the queue and the processing flag are left untouched.
            return
        }
        
        Timber.i("DataSelectionVM: Building permission queue with ${missingPermissions.size} permissions")
        
        // Store pending permissions in queue and process first one
        _pendingPermissionQueue.clear()
        _pendingPermissionQueue.addAll(missingPermissions)
        processNextPermissionInQueue()
    }
    
}
