package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.content.Context
import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.compose.runtime.mutableStateListOf
import androidx.compose.runtime.snapshots.SnapshotStateList
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.scanner.CallLogScanner
import com.obrono.gcloudbackup.data.scanner.ContactScanner
import com.obrono.gcloudbackup.data.scanner.DocumentScanner
import com.obrono.gcloudbackup.data.scanner.ImageScanner
import com.obrono.gcloudbackup.data.scanner.MessageScanner
import com.obrono.gcloudbackup.data.scanner.MusicScanner
import com.obrono.gcloudbackup.data.scanner.VideoScanner
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionsFromDatabaseUseCase
import com.obrono.gcloudbackup.domain.usecase.dataselection.SaveDataSelectionsUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import com.obrono.gcloudbackup.presentation.data_selection.viewmodel.loadMediaCounts as loadMediaCountsTask
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber
import android.Manifest
import android.app.Activity
import androidx.lifecycle.SavedStateHandle
import androidx.work.WorkManager
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreProduct
import com.obrono.gcloudbackup.util.LocaleFormatterUtil
import kotlin.math.log10
import kotlin.math.pow
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.withContext

@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    private val getDataSelectionsFromDatabaseUseCase: GetDataSelectionsFromDatabaseUseCase,
    private val saveDataSelectionsUseCase: SaveDataSelectionsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val dataSelectionRepository: DataSelectionRepository,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    internal val imageScanner: ImageScanner,
    internal val videoScanner: VideoScanner,
    internal val musicScanner: MusicScanner,
    internal val documentScanner: DocumentScanner,
    internal val contactScanner: ContactScanner,
    internal val callLogScanner: CallLogScanner,
    internal val messageScanner: MessageScanner,
    private val backupServiceManager: BackupServiceManager,
    val billingManager: BillingManager,
    private val userFileDao: UserFileDao,
    private val storeDataCoordinator: StoreDataCoordinator
) : ViewModel() {

    private var hasUserDismissedTrialDrawer = false  // Track if user manually closed drawer for current trial
    private var previouslyExceededCapacity = false  // Track if user was previously over capacity
    private var _currentPermissionDataType: String? = null
    private var _currentProcessingPermission: String? = null

    private var _isProcessingPermissionQueue = false
    internal val _uiState = MutableStateFlow(DataSelectionUiState())
    val uiState: StateFlow<DataSelectionUiState> = _uiState.asStateFlow()

    /**
     * Held in a snapshot state list so that Compose recomposes when dialogs are added or removed.
     */
    private val _visiblePermissionDialogQueue: SnapshotStateList<String> =
        mutableStateListOf()

    private val _pendingPermissionQueue = mutableListOf<Pair<String, String>>()
    private val _requestedPermissionsThisSession = mutableSetOf<String>()

    internal val gson = Gson()

    init {
        checkPermissions()
        loadDataSelections()
        loadMediaCounts(isInitialLoad = true)
        loadUserPlanInfo()
        calculateBackedUpDataSize()
        queryBillingProducts()
        loadPermissionWizardStatus()

        // Launched separately so that waiting for loading does not hold up the billing collection
        // below.
        viewModelScope.launch {
            // Suspends until the first state with isLoading false, so the missing-permission check
            // runs only after loading finishes. If loading never finishes, the check never runs.
            _uiState.first { InitializedStatePredicate()(it) }
            checkAndRequestMissingPermissions()
        }

        // Collect billing products
        viewModelScope.launch {
            billingManager.products.collect(BillingProductsCollector(this@DataSelectionViewModel))
        }
    }

    private fun loadPermissionWizardStatus() {
        viewModelScope.launch {
            // Reads the preference once, with false if it was never set. Later changes are not
            // picked up by this view model.
            val isCompleted = getPreferenceUseCase(
                "permission_wizard_completed",
                false
            ).first()

            _uiState.update {
                it.copy(permissionWizardCompleted = isCompleted)
            }

            Timber.d("DataSelectionViewModel: Permission wizard completed = $isCompleted")
        }
    }


    /**
     * Check if all permissions required by the wizard are granted.
     */
    fun areAllWizardPermissionsGranted(): Boolean {
        // Check storage permission
        val hasStorage = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // On Android 13 and later both image and video read permissions must be granted. Audio
            // is not part of this check.
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_IMAGES) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_MEDIA_VIDEO) == PackageManager.PERMISSION_GRANTED
        } else if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            // On Android 11 and 12 the storage check needs all-files access; the
            // READ_EXTERNAL_STORAGE runtime grant alone is not enough here.
            Environment.isExternalStorageManager()
        } else {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED
        }

        // Check notification permission
        val hasNotification = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(context, android.Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED
        } else {
            true // Not required below Android 13
        }

        // Check battery optimization
        val powerManager = context.getSystemService(Context.POWER_SERVICE) as android.os.PowerManager
        // True only when the app is exempt from battery optimizations for this package.
        val hasBatteryOptimization = powerManager.isIgnoringBatteryOptimizations(context.packageName)

        // Check exact alarms (Android 12+)
        val hasExactAlarms = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as android.app.AlarmManager
            // canScheduleExactAlarms exists only from Android 12, so older versions count as
            // granted.
            alarmManager.canScheduleExactAlarms()
        } else {
            true
        }

        val hasHibernation = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.R) {
            // Any exception from the hibernation query counts as granted, so this check never
            // blocks the result on its own.
            try {
                context.packageManager.isAutoRevokeWhitelisted
            } catch (e: Exception) {
                true
            }
        } else {
            true
        }

        Timber.d("DataSelectionViewModel: Wizard permissions check - Storage: $hasStorage, Notification: $hasNotification, Battery: $hasBatteryOptimization, ExactAlarms: $hasExactAlarms, Hibernation: $hasHibernation")

        // The wizard counts as complete only when all five checks pass. A single false gives
        // false.
        return hasStorage && hasNotification && hasBatteryOptimization && hasExactAlarms && hasHibernation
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
            this@DataSelectionViewModel.loadMediaCountsTask(isInitialLoad)
        }
    }

    internal fun checkPermissions() {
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
                photosPermissionGranted = hasImagesPermission,
                videosPermissionGranted = hasVideosPermission,
                musicPermissionGranted = hasMusicPermission,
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
                callLogsPermissionGranted = false,
                callLogsContactsPermissionGranted = false,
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
                    // All-photos and camera summaries are fetched before one combined update, so
                    // the UI never shows a new total beside an old camera count.
                    val photosResult = imageScanner.getMediaSummary(scanAll = true)
                    val photosCameraResult = imageScanner.getMediaSummary(scanAll = false)
                    withContext(Dispatchers.Main) {
                        updatePhotosCounts(photosResult, photosCameraResult)
                    }
                }

                if (_uiState.value.videosPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading videos count")
                    val videosResult = videoScanner.getMediaSummary(scanAll = true)
                    val videosCameraResult = videoScanner.getMediaSummary(scanAll = false)
                    withContext(Dispatchers.Main) {
                        updateVideosCounts(videosResult, videosCameraResult)
                    }
                }

                if (_uiState.value.musicPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading music count")
                    val musicResult = musicScanner.getMediaSummary(scanAll = true)
                    withContext(Dispatchers.Main) {
                        updateMusicResult(musicResult)
                    }
                }

                if (_uiState.value.documentsPermissionGranted) {
                    Timber.d("DataSelectionVM: onResume - reloading documents count")
                    val documentsResult = documentScanner.getMediaSummary(scanAll = true)
                    withContext(Dispatchers.Main) {
                        updateDocumentsResult(documentsResult)
                    }
                }

                if (_uiState.value.contactsPermissionGranted) {
                    // Contacts, call logs and messages refresh only their counts.
                    val contactsResult = contactScanner.getMediaSummary(scanAll = true)
                    withContext(Dispatchers.Main) {
                        ContactsResultUpdater(this@DataSelectionViewModel, contactsResult)(this)
                    }
                }

                if (_uiState.value.callLogsFullPermissionGranted) {
                    val callLogsResult = callLogScanner.getMediaSummary(scanAll = true)
                    withContext(Dispatchers.Main) {
                        updateCallLogsResult(callLogsResult)
                    }
                }

                if (_uiState.value.messagesPermissionGranted) {
                    val messagesResult = messageScanner.getMediaSummary(scanAll = true)
                    withContext(Dispatchers.Main) {
                        updateMessagesResult(messagesResult)
                    }
                }

                withContext(Dispatchers.Main) {
                    recalculateSelectedSize()
                    showTrialDrawerOnResume()
                }

                // Runs only after every permitted category has been counted, and before isLoading
                // is cleared.
                withContext(Dispatchers.Main) {
                    checkAndRequestMissingPermissions()
                }

                withContext(Dispatchers.Main) {
                    _uiState.update { it.copy(isLoading = false) }
                }
            } catch (e: Exception) {
                Timber.e(e, "DataSelectionVM: onResume - error loading counts")
                withContext(Dispatchers.Main) {
                    showResumeError(e)
                    _uiState.update { it.copy(isLoading = false) }
                }
            }
        }
    }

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

    fun saveSelections() {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true) }

            try {
                // The state is read once here, so toggles made while this coroutine runs are not
                // seen by validation or by the rows built below.
                val currentState = _uiState.value

                // Validation: At least one data type must be selected
                if (!currentState.photosChecked && !currentState.videosChecked &&
                    !currentState.musicChecked && !currentState.documentsChecked &&
                    !currentState.contactsChecked && !currentState.callLogsChecked &&
                    !currentState.messagesChecked) {

                    val errorMessage = context.getString(R.string.select_at_least_one_data_type)
                    // viewModelScope runs on the main dispatcher, which Toast requires.
                    android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_SHORT).show()

                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }

                // Permission validation: every selected data type needs its permission granted
                val missingPermissions = mutableListOf<String>()

                // Only types that are checked and lack permission are listed. An unchecked type
                // never blocks saving, whatever its permission state.
                if (currentState.photosChecked && !currentState.photosPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_photos))
                }
                if (currentState.videosChecked && !currentState.videosPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_videos))
                }
                if (currentState.musicChecked && !currentState.musicPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_music))
                }
                if (currentState.documentsChecked && !currentState.documentsPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_documents))
                }
                if (currentState.contactsChecked && !currentState.contactsPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_contacts))
                }
                // Call logs are gated on callLogsFullPermissionGranted rather than a plain granted
                // flag, unlike the other types.
                if (currentState.callLogsChecked && !currentState.callLogsFullPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_call_logs))
                }
                if (currentState.messagesChecked && !currentState.messagesPermissionGranted) {
                    missingPermissions.add(context.getString(R.string.data_selection_messages))
                }

                if (missingPermissions.isNotEmpty()) {
                    // The names are joined in check order, e.g. photos and messages missing gives
                    // "Photos, Messages" in the format argument.
                    val permissionErrorMessage = context.getString(R.string.data_selection_missing_permissions, missingPermissions.joinToString(", "))

                    android.widget.Toast.makeText(
                        context,
                        permissionErrorMessage,
                        android.widget.Toast.LENGTH_LONG
                    ).show()

                    _uiState.update { it.copy(isLoading = false) }
                    return@launch
                }

                // Get current data selections from database
                val currentSelections = getDataSelectionsFromDatabaseUseCase().first()
                Timber.d("DataSelectionViewModel: Current DB has ${currentSelections.size} selections")

                // Create new data selections based on current UI state
                // (permissions already checked above)
                val dataSelections = listOf(
                    DataSelectionEntity(
                        id = 1,
                        folderType = "photos",
                        isSelected = if (currentState.photosChecked) 1 else 0,
                        onlyFromCamera = if (currentState.photosCameraOnly) 1 else 0
                    ),
                    DataSelectionEntity(
                        id = 2,
                        folderType = "videos",
                        isSelected = if (currentState.videosChecked) 1 else 0,
                        onlyFromCamera = if (currentState.videosCameraOnly) 1 else 0
                    ),
                    DataSelectionEntity(
                        id = 3,
                        folderType = "music",
                        isSelected = if (currentState.musicChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 4,
                        folderType = "documents",
                        isSelected = if (currentState.documentsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 5,
                        folderType = "contacts",
                        isSelected = if (currentState.contactsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 6,
                        folderType = "call_logs",
                        isSelected = if (currentState.callLogsChecked) 1 else 0,
                        onlyFromCamera = 0
                    ),
                    DataSelectionEntity(
                        id = 7,
                        folderType = "messages",
                        isSelected = if (currentState.messagesChecked) 1 else 0,
                        onlyFromCamera = 0
                    )
                )

                Timber.d("DataSelectionViewModel: Creating new selections from UI state")
                for (selection in dataSelections) {
                    Timber.d("DataSelectionViewModel: New selection - ${selection.folderType}: isSelected=${selection.isSelected}, onlyFromCamera=${selection.onlyFromCamera}")
                }

                // Compare current selections with new selections
                val hasChanged = compareDataSelections(currentSelections, dataSelections)

                // Saving, server sync and both flags happen only when the stored rows differ from
                // the UI. Re-saving an unchanged selection writes none of them.
                if (hasChanged) {
                    Timber.d("DataSelectionViewModel: Data selection settings changed, saving to database")

                    // Save to database
                    saveDataSelectionsUseCase(dataSelections)

                    // Read back from database to verify
                    val savedSelections = getDataSelectionsFromDatabaseUseCase().first()
                    Timber.d("DataSelectionViewModel: After save, DB has ${savedSelections.size} selections")
                    for (selection in savedSelections) {
                        Timber.d("DataSelectionViewModel: Verified saved - ${selection.folderType}: isSelected=${selection.isSelected}, onlyFromCamera=${selection.onlyFromCamera}")
                    }

                    // Sync to server
                    syncDataSelectionsToServer(dataSelections)

                    // Set cleanup flag for the next scanner run
                    setPreferenceUseCase("scanner_pending_files_cleanup_needed", true)
                    Timber.d("DataSelectionViewModel: Set pending files cleanup flag for next scanner run")

                    // Set flag to notify that the data selection changed
                    setDataSelectionChangedFlag()

                } else {
                    Timber.d("DataSelectionViewModel: No changes detected in data selection settings, skipping save")
                }

                // Mark data selection as completed
                setPreferenceUseCase("data_selection_completed", true)
                Timber.d("DataSelectionViewModel: Marked data selection as completed")

                // Mark first launch as completed
                setPreferenceUseCase("is_first_launch", false)
                Timber.i("DataSelectionViewModel: First launch completed - marked in preferences")

                // saveCompleted is set only on this path. Validation failures and exceptions leave
                // it false.
                _uiState.update {
                    it.copy(
                        shouldCloseScreen = true
                    )
                }

            } catch (e: Exception) {
                // Any exception from the use cases lands here, including failures from the server
                // sync.
                Timber.e(e, "DataSelectionViewModel: Error saving data selections")

                val errorMessage = context.getString(R.string.data_selection_save_error, e.message)
                android.widget.Toast.makeText(context, errorMessage, android.widget.Toast.LENGTH_SHORT).show()
            } finally {
                // This clears loading on every exit, including both early returns from validation
                // and the catch path.
                _uiState.update { it.copy(isLoading = false) }
            }
        }
    }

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
            Timber.d("DataSelectionViewModel: Loading data selections from database")

            try {
                // collect stays active for every emission, so each database change reapplies the
                // whole selection to the state and recalculates the total size.
                getDataSelectionsFromDatabaseUseCase().collect(DataSelectionsCollector(this@DataSelectionViewModel))
            } catch (e: Exception) {
                Timber.e(e, "DataSelectionViewModel: Error loading data selections")
                _uiState.update { it.copy(error = e.message) }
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
                it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList())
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
                        state.copy(messagesChecked = false)
                    }

                    Manifest.permission.READ_CALL_LOG -> {
                        Timber.d("DataSelectionVM: Unchecking call logs (call logs permission denied)")
                        state.copy(callLogsChecked = false)
                    }

                    // Denying contacts also unchecks calls. This matches the pending-queue cleanup
                    // below, where call-log requests are dropped together with contacts.
                    Manifest.permission.READ_CONTACTS -> {
                        Timber.d("DataSelectionVM: Unchecking contacts and call logs (contacts permission denied)")
                        state.copy(
                            contactsChecked = false,
                            callLogsChecked = false
                        )
                    }

                    else -> state
                }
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
                    "call_logs" -> currentState.copy(callLogsPermissionChecking = true)
                    "contacts" -> currentState.copy(contactsPermissionChecking = true)
                    "messages" -> currentState.copy(messagesPermissionChecking = true)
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
                    "messages" -> currentState.copy(shouldTriggerMessagesPermission = true)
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
                "call_logs" -> currentState.copy(callLogsPermissionChecking = false)
                "contacts" -> currentState.copy(contactsPermissionChecking = false)
                "messages" -> currentState.copy(messagesPermissionChecking = false)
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
                "messages" -> currentState.copy(shouldTriggerMessagesPermission = false)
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

    /**
     * Handle permission result from user interaction
     */
    fun onPermissionResult(permission: String, isGranted: Boolean) {
        Timber.d("onPermissionResult: permission=$permission, isGranted=$isGranted")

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
                        callLogsContactsPermissionGranted = isGranted,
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
                scanPermissionResult(permission)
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
                        it.copy(shouldRequestStoragePermission = true)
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
            _uiState.update { it.copy(visiblePermissionDialogQueue = _visiblePermissionDialogQueue.toList()) }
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
            it.copy(shouldRequestStoragePermission = false)
        }
    }

    internal fun loadUserPlanInfo()  {
        viewModelScope.launch {
            try {
                // Each value the preference emits is parsed again, so the plan flag follows later
                // changes to the stored user data.
                getPreferenceUseCase(
                    "settings_user_data",
                    ""
                ).collect(UserPlanInfoCollector(this@DataSelectionViewModel))
            } catch (e: Exception) {
                // Only a failure of the preference flow itself also zeroes the storage limit and
                // sets the plan name.
                Timber.e(e, "Error loading user plan info")
                _uiState.update {
                    it.copy(
                        userPlanSize = 0L,
                        isFreePlan = true,
                        planType = "Free"
                    )
                }
            }
        }
    }

    /**
     * Calculate total selected size
     */
    internal fun calculateTotalSelectedSize() {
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
                totalSelectedSize = baseSelectedSize
                )
            }

        calculateNewlySelectedSize()
    }

    internal fun loadTrialOfferAvailability() {
        viewModelScope.launch {
            try {
                // Check if trial offer is available from billingManager
                // A trial is available if any offer starts with a pricing phase with priceAmountMicros == 0
                val trialOfferAvailable = billingManager.products.value.any { product ->
                    product.subscriptionOfferDetails?.any { offer ->
                        val phases = offer.pricingPhases.pricingPhaseList
                        // Check if there's at least 2 phases and the first phase is free
                        phases.size >= 2 && phases[0].priceAmountMicros == 0L
                    } == true
                }
                _uiState.update { it.copy(trialOfferAvailable = trialOfferAvailable) }
                Timber.d("Trial offer availability: $trialOfferAvailable (checking for priceAmountMicros == 0)")

                // Debug: Log product offer details
                billingManager.products.value.forEach { product ->
                    product.subscriptionOfferDetails?.forEach { offer ->
                        val phases = offer.pricingPhases.pricingPhaseList
                        if (phases.isNotEmpty()) {
                            Timber.d("Product ${product.productId}: First phase price = ${phases[0].priceAmountMicros} (${phases[0].formattedPrice})")
                        }
                    }
                }

                // If trial offer became available and user has already exceeded capacity, show drawer again
                if (trialOfferAvailable && _uiState.value.hasExceededCapacity) {
                    Timber.d("Trial offer just became available and capacity already exceeded - showing drawer")
                    // This path skips the transition check in calculateNewlySelectedSize, so the
                    // drawer can show here while capacity was already exceeded.
                    showTrialDrawerIfNeeded()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error loading trial offer availability")
                // On any failure, the trial is treated as unavailable.
                _uiState.update { it.copy(trialOfferAvailable = false) }
            }
        }
    }

    /**
     * Loads the total cloud usage from stored user data and the backed-up size per category, then
     * recalculates the newly selected size.
     */
    internal fun calculateBackedUpDataSize() {
        viewModelScope.launch {
            try {
                // Get user info from preferences
                val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
                var cloudUsedBytes = 0L

                if (userDataJson.isNotEmpty()) {
                    // A parse failure is caught here, so the cloud total stays 0 and the
                    // per-category sizes still load.
                    try {
                        val userData = gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)
                        // A null usedSpace counts as 0 bytes.
                        cloudUsedBytes = userData.usedSpace ?: 0L
                    } catch (e: Exception) {
                        Timber.e(e, "Error parsing user data for backed up size")
                    }
                }

                // Get backed up sizes per category
                val photosBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.PHOTO.value
                )
                val videosBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.VIDEO.value
                )
                val musicBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.AUDIO.value
                )
                val documentsBackedUp = userFileDao.getBackedUpSizeByFileType(
                    com.obrono.gcloudbackup.domain.model.FileType.DOCUMENT.value
                )

                // The backed-up sizes must be in state before the recalculation below, because it
                // reads them from _uiState.
                _uiState.update {
                    it.copy(
                        alreadyBackedUpSize = cloudUsedBytes,
                        photosBackedUpSize = photosBackedUp,
                        videosBackedUpSize = videosBackedUp,
                        musicBackedUpSize = musicBackedUp,
                        documentsBackedUpSize = documentsBackedUp
                    )
                }

                // Calculate newly selected size after backed up size is loaded
                calculateNewlySelectedSize()

                Timber.d(
                    "Backed up data size - Total: $cloudUsedBytes bytes, Photos: $photosBackedUp, " +
                    "Videos: $videosBackedUp, Music: $musicBackedUp, Documents: $documentsBackedUp"
                )
            } catch (e: Exception) {
                // On failure, the earlier state is kept and the newly selected size is not
                // recalculated.
                Timber.e(e, "Error calculating backed up data size")
            }
        }
    }

    /**
     * Sums, for each checked category, how much more is selected on the phone than is already
     * backed up, then triggers the trial drawer if capacity has just been exceeded.
     */
    private fun calculateNewlySelectedSize() {
        // All categories are computed from this one snapshot, not from state re-read
        // mid-calculation.
        val currentState = _uiState.value

        // Calculate newly selected size per category: MAX(sizeInPhone - sizeInCloud, 0)
        var newlySelectedSize = 0L

        // Photos
        if (currentState.photosChecked) {
            // Camera-only limits the photo total to the camera subset. Videos follow the same
            // rule, while music and documents have no such option.
            val photosToBackup = if (currentState.photosCameraOnly) {
                currentState.photosCameraSize
            } else {
                currentState.photosSize
            }
            // Clamping each category on its own keeps a category with more in the cloud from
            // offsetting another. For example, 5 GB of photos on the phone with 7 GB backed up
            // adds 0, not -2 GB.
            val newPhotos = (photosToBackup - currentState.photosBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newPhotos
        }

        // Videos
        if (currentState.videosChecked) {
            val videosToBackup = if (currentState.videosCameraOnly) {
                currentState.videosCameraSize
            } else {
                currentState.videosSize
            }
            val newVideos = (videosToBackup - currentState.videosBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newVideos
        }

        // Music
        if (currentState.musicChecked) {
            val newMusic = (currentState.musicSize - currentState.musicBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newMusic
        }

        // Documents
        if (currentState.documentsChecked) {
            val newDocuments = (currentState.documentsSize - currentState.documentsBackedUpSize).coerceAtLeast(0L)
            newlySelectedSize += newDocuments
        }

        _uiState.update {
            it.copy(newlySelectedSize = newlySelectedSize)
        }

        // These logged per-category figures are unclamped and use the full sizes even when
        // camera-only is set, so they can be negative and need not add up to the total.
        Timber.d(
            "Newly selected size: $newlySelectedSize bytes (Photos: ${currentState.photosSize - currentState.photosBackedUpSize}, " +
            "Videos: ${currentState.videosSize - currentState.videosBackedUpSize}, " +
            "Music: ${currentState.musicSize - currentState.musicBackedUpSize}, " +
            "Documents: ${currentState.documentsSize - currentState.documentsBackedUpSize})"
        )

        // Check if capacity was just exceeded and trigger auto-drawer
        val nowExceedsCapacity = _uiState.value.hasExceededCapacity
        Timber.d("calculateNewlySelectedSize - nowExceedsCapacity: $nowExceedsCapacity, previouslyExceededCapacity: $previouslyExceededCapacity, isFreePlan: ${_uiState.value.isFreePlan}, trialOfferAvailable: ${_uiState.value.trialOfferAvailable}")
        // The drawer fires only on the transition from not exceeded to exceeded, so later
        // recalculations that stay over capacity do not show it again.
        if (!previouslyExceededCapacity && nowExceedsCapacity) {
            Timber.d("Capacity just exceeded - auto-showing trial drawer")
            showTrialDrawerIfNeeded()
        }
        // This is stored after the check, so the next call compares against this result.
        previouslyExceededCapacity = nowExceedsCapacity
    }

    fun setFromAuthFlow(fromAuthFlow: Boolean) {
        _uiState.update { it.copy(isFromAuthFlow = fromAuthFlow) }
    }

    /**
     * Requests the trial drawer (by asking for a scroll to top first) when the user is on a free plan,
     * has exceeded capacity and a trial offer is available. A drawer the user dismissed is only
     * requested again on an explicit trigger.
     */
    fun showTrialDrawerIfNeeded(isExplicitTrigger: Boolean = false) {
        val currentState = _uiState.value
        val shouldShow = currentState.isFreePlan &&
                currentState.hasExceededCapacity &&
                currentState.trialOfferAvailable &&
                (isExplicitTrigger || !hasUserDismissedTrialDrawer)

        Timber.d("Should show trial drawer: $shouldShow (FreePlan=${currentState.isFreePlan}, Exceeded=${currentState.hasExceededCapacity}, TrialAvailable=${currentState.trialOfferAvailable}, ExplicitTrigger=$isExplicitTrigger, UserDismissed=$hasUserDismissedTrialDrawer)")

        if (shouldShow) {
            // An explicit trigger clears a previous dismissal, so later automatic checks may show
            // the drawer again.
            if (isExplicitTrigger) {
                // Reset dismissal flag when explicitly triggered
                hasUserDismissedTrialDrawer = false
                Timber.d("Explicit trigger - reset dismissal flag")
            }
            // Only requests a scroll. The drawer itself opens in onScrollToTopComplete.
            _uiState.update {
                it.copy(
                    shouldScrollToTop = true
                )
            }
        }
    }

    // Once scrolled to top, show the drawer and clear the scroll request
    fun onScrollToTopComplete() {
        _uiState.update { it.copy(showTrialDrawer = true, shouldScrollToTop = false) }
    }

    fun dismissTrialDrawer() {
        // Held only in memory and not in savedStateHandle, so it lasts only as long as this
        // ViewModel.
        hasUserDismissedTrialDrawer = true
        Timber.d("User dismissed trial drawer - won't auto-show again until explicit trigger")
        _uiState.update {
            it.copy(showTrialDrawer = false)
        }
    }

    fun startTrialPurchase(activity: Activity, trialProduct: StoreProduct) {
        viewModelScope.launch {
            try {
                // Clears any earlier error. The flag stays set after the billing flow launches
                // until onPurchaseComplete resets it.
                _uiState.update { it.copy(isPurchaseLoading = true, purchaseError = null) }

                Timber.d("Starting trial purchase for product: ${trialProduct.id}")

                // Find the product in our products list
                val product = billingManager.products.value.find { it.productId == trialProduct.id }
                // The offer is matched by id against products the billing manager has loaded. If
                // no match is found, the purchase stops with an error.
                if (product != null) {
                    // Launch billing flow for the trial product
                    billingManager.launchBillingFlow(activity, product, useTrialOffer = true)
                } else {
                    _uiState.update {
                        it.copy(
                            isPurchaseLoading = false,
                            purchaseError = "Trial offer not available"
                        )
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error starting trial purchase")
                _uiState.update {
                    it.copy(
                        isPurchaseLoading = false,
                        purchaseError = e.message ?: "Purchase failed"
                    )
                }
            }
        }
    }

    fun onPurchaseComplete(success: Boolean) {
        if (success) {
            _uiState.update {
                it.copy(
                    isPurchaseLoading = false,
                    showTrialDrawer = false,
                    purchaseError = null
                )
            }
            // Auto-save data selections after a successful purchase
            saveSelections()
        } else {
            // On failure, any error message already in the state is kept.
            _uiState.update {
                it.copy(
                    isPurchaseLoading = false,
                    showTrialDrawer = false
                )
            }
        }
    }

    fun formatStorageSize(bytes: Long): String {
        // Zero and negative sizes share this result. Sizes from 1 to 1023 bytes fall through to "1
        // KB" below.
        if (bytes <= 0) return "0 KB"

        val units = arrayOf("KB", "MB", "GB", "TB")
        val sizeInKB = bytes / 1024.0

        // If the size is less than 1 KB, display it as "1 KB"
        if (sizeInKB < 1) {
            return "1 KB"
        }

        // Base-1024 log of the KB value picks the unit, capped at TB. For 5,242,880 bytes: 5120
        // KB, log gives 1.23, index 1, so "5.0 MB". Sizes of 1024 TB and up stay in TB.
        val unitIndex = (log10(sizeInKB) / log10(1024.0)).toInt().coerceIn(0, 3)
        val size = sizeInKB / 1024.0.pow(unitIndex)

        // Use locale-aware formatting for decimal numbers
        return "${LocaleFormatterUtil.formatDecimal(size, 1)} ${units[unitIndex]}"
    }

    /**
     * Failures are logged and swallowed, so callers carry on whether or not the flag was stored.
     */
    private suspend fun setDataSelectionChangedFlag() {
        try {
            setPreferenceUseCase("DATA_SELECTION_CHANGED", true)
            Timber.d("DataSelectionViewModel: Set DATA_SELECTION_CHANGED flag to true")
        } catch (e: Exception) {
            Timber.e(e, "DataSelectionViewModel: Failed to set data selection changed flag")
        }
    }

    /**
     * Sync data selections to server using DataSelection/Add API
     */
    private fun syncDataSelectionsToServer(dataSelections: List<DataSelectionEntity>) {
        viewModelScope.launch {
            try {
                // Get current device info
                val currentDevice = getCurrentDeviceUseCase().first()
                if (currentDevice == null) {
                    // Without a device, the selections are not sent, and this call never retries.
                    Timber.w("DataSelectionViewModel: No current device found, skipping DataSelection/Add API call")
                    return@launch
                }

                val deviceId = currentDevice.deviceID
                Timber.d("DataSelectionViewModel: Syncing data selections to server for device ID: $deviceId")

                // Call the API
                val result = dataSelectionRepository.addDataSelectionToServer(
                    deviceID = deviceId,
                    dataSelections = dataSelections
                )

                // The outcome is only logged. No UI state changes, whether the call succeeds or
                // fails.
                when (result) {
                    is RequestState.Success -> {
                        Timber.d("DataSelectionViewModel: DataSelection/Add API successful: ${result.data?.message}")
                    }
                    is RequestState.Error -> {
                        Timber.e("DataSelectionViewModel: DataSelection/Add API failed: ${result.message}")
                    }
                    else -> {
                        Timber.d("DataSelectionViewModel: DataSelection/Add API in progress or unknown state")
                    }
                }

            } catch (e: Exception) {
                Timber.e(e, "DataSelectionViewModel: Error syncing data selections to server")
            }
        }
    }

    /**
     * Notifies the BackupService that data selection has changed.
     * If both backup and sync are running, does nothing.
     * If an active backup is found, it is stopped and a new chained backup flow is started.
     * If only sync is running, lets it finish naturally.
     * Otherwise, starts a complete chained backup flow.
     */
    private fun notifyBackupServiceOfDataSelectionChange() {
        // Runs in viewModelScope, so clearing the ViewModel cancels the work, including any
        // pending delay.
        viewModelScope.launch {
            try {
                // Log current status for debugging
                val status = backupServiceManager.getDetailedStatus()
                Timber.d("DataSelectionViewModel: Current status:\n$status")

                // The three flags come from separate calls, so they can disagree if state changes
                // between them.
                val isSyncRunning = backupServiceManager.isSyncRunning()
                val isBackupRunning = backupServiceManager.isBackupActive()
                val isAnyBackupRunning = backupServiceManager.isAnyBackupRunning()

                Timber.d("DataSelectionViewModel: State check - AnyBackup: $isAnyBackupRunning, SyncRunning: $isSyncRunning, BackupService: $isBackupRunning")

                // Handle different scenarios based on current state
                when {
                    // Order matters: the first true branch wins. This pair must come before the
                    // isBackupRunning and isSyncRunning branches.
                    isAnyBackupRunning && isSyncRunning -> {
                        Timber.d("DataSelectionViewModel: Backup and sync both running - skipping")
                    }

                    // The work is cancelled by tag, not by stopping the service, and the flow is
                    // then rebuilt from scratch.
                    isAnyBackupRunning && !isSyncRunning -> {
                        // Scenario: backup is running but sync is not running (inconsistent state)
                        Timber.d("DataSelectionViewModel: Inconsistent state detected - backup running but sync not running")
                        Timber.d("DataSelectionViewModel: Forcing cleanup and restart")

                        // Cancel all chained backup work
                        WorkManager.getInstance(context).cancelAllWorkByTag("chained_backup")
                        // WorkManager cancellation is asynchronous. This fixed pause gives tagged
                        // work time to wind down before new work is queued under the same tag. It
                        // does not confirm the work has stopped.
                        delay(1000) // Allow cleanup to complete

                        // Now start fresh with the new data selection
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )
                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Restarted backup flow after cleanup")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to restart backup flow after cleanup")
                        }
                    }

                    // Reached only when isAnyBackupRunning is false.
                    isBackupRunning -> {
                        // Scenario 1: Backup is running - stop it and restart with new data selection
                        Timber.d("DataSelectionViewModel: Backup is active - forcing stop and restart")
                        backupServiceManager.stopBackupService(
                            context,
                            "DataSelectionChange-BackupServiceActive"
                        )

                        // Wait for backup to fully stop with retry logic
                        var waitAttempts = 0
                        // Up to 10 checks at 500 ms apart gives about 5 s. A second stop and 1 s
                        // wait follow, so about 6 s at most before giving up.
                        val maxWaitAttempts = 10
                        var stillRunning = backupServiceManager.isBackupActive()

                        while (stillRunning && waitAttempts < maxWaitAttempts) {
                            kotlinx.coroutines.delay(500) // Wait 500ms between checks
                            waitAttempts++
                            Timber.d("DataSelectionViewModel: Waiting for backup to stop... attempt $waitAttempts/$maxWaitAttempts")
                            stillRunning = backupServiceManager.isBackupActive()
                        }

                        // The stop is repeated only once, with a different reason string.
                        if (stillRunning) {
                            Timber.w("DataSelectionViewModel: Backup didn't stop in time, forcing stop")
                            backupServiceManager.stopBackupService(
                                context,
                                "DataSelectionChange-Force"
                            )
                            // Wait a bit more after force stop
                            kotlinx.coroutines.delay(1000)
                            stillRunning = backupServiceManager.isBackupActive()
                        }

                        // Leaves without starting a new flow, so the old selection stays in
                        // effect.
                        if (stillRunning) {
                            Timber.e("DataSelectionViewModel: Backup still active after force stop - cannot proceed")
                            return@launch
                        }

                        // Now start new backup flow with updated data selection
                        Timber.d("DataSelectionViewModel: Backup stopped, starting new backup flow")
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )
                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Started new backup flow after stopping backup")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to start new backup flow")
                        }
                    }

                    // Reached only when no backup is detected. No new flow is started for the
                    // changed selection here.
                    isSyncRunning -> {
                        // Scenario 2: Only sync is running - let it finish naturally
                        Timber.d("DataSelectionViewModel: Sync running - letting sync finish naturally")
                        // Don't stop sync, just log for debugging
                        return@launch
                    }

                    else -> {
                        // Scenario 3: No backup or sync running - start complete backup flow
                        Timber.d("DataSelectionViewModel: No operations running - starting complete backup flow")
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )

                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Complete backup flow started successfully")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to start complete backup flow")
                        }
                    }
                }
            } catch (e: Exception) {
                // Catching Exception also catches a CancellationException thrown by delay when the
                // scope is cleared. That case is logged here instead of being rethrown.
                Timber.e(
                    e,
                    "DataSelectionViewModel: Error notifying backup service of data selection change"
                )
            }
        }
    }
}
