package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.presentation.home.components.ThumbnailRequestManager
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import com.obrono.gcloudbackup.util.BackupValidationHelper
import com.obrono.gcloudbackup.util.ErrorHandler
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.WorkManagerHelper
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharingStarted
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.stateIn
import kotlinx.coroutines.launch
import timber.log.Timber

class HomeTabViewModel(
    private val mediaPagerManager: PhotosMediaPagerManager,
    private val workManagerHelper: WorkManagerHelper,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val backupValidationHelper: BackupValidationHelper
) : ViewModel() {

    // UI State flows
    private val _photoGroups = MutableStateFlow<Map<String, List<PhotoDateGroup>>>(emptyMap())

    /**
     * Within this class it is set false only after initialization finds data, or when no auto-sync
     * is needed and nothing is loaded.
     */
    private val _isLoading = MutableStateFlow(true) // Start in loading state until data is ready

    private val _isRefreshing = MutableStateFlow(false)
    /**
     * Status starts as DISCONNECTED until the WorkManager and service checks report otherwise.
     */
    private val _uploadStatus = MutableStateFlow(UploadStatus.DISCONNECTED)

    // Track if we just completed an upload/backup to show "Last schedule 7 min ago"
    private val _showUploadCompleted = MutableStateFlow(false)

    // Track when we're in a successful complete state for UI stability
    private val _isInSuccessfulState = MutableStateFlow(false)

    // Initialization state to prevent rapid state changes
    private val _isInitializing = MutableStateFlow(true)

    // Debouncing for state changes to prevent rapid flickering
    private val stateChangeDebounceMs = 200L
    /**
     * Starting at 0 means the first update always falls outside the debounce window and applies
     * immediately.
     */
    private var lastStateChangeTime = 0L


    // Track sync event processing to prevent cascade
    private var lastSyncCompleteEventTime = 0L

    // Account and device status tracking
    private val _isAccountExpired = MutableStateFlow(false)
    private val _isDeviceDisconnected = MutableStateFlow(false)


    /**
     * Partial is detected by exact equality, so a total of exactly 500 reads as partial and 499
     * does not.
     */
    private val _partialListPhotoCount = 500 // Maximum 500 photos when partial list is used

    // Ensure DB cache is ready before initial Timeline load (prevents first-load flicker)
    val cacheReady: StateFlow<Boolean> = mediaPagerManager.isCacheReady

    // Update timeline selector options from Timeline counts (excluding year 0)
    val timelineYearCounts: StateFlow<Map<String, Int>> = mediaPagerManager.yearCounts

    // Flag to indicate if we're showing a partial photo list (500 photos max)
    val isPhotoListPartial: StateFlow<Boolean> = mediaPagerManager.totalPhotoCount
        .map { total -> total == _partialListPhotoCount }
        .stateIn(viewModelScope, SharingStarted.WhileSubscribed(5000), false)

    /**
     * Remember if we've already initialized the home screen to prevent repeated auto-sync
     */
    private var isHomeScreenInitialized = false

    /**
     * Check account and device status using local database preferences
     * @return ErrorInfo if validation fails, null if validation passes
     */
    private suspend fun checkAccountAndDeviceStatus(): ErrorInfo? {
        // Any exception from the preference or device lookup becomes UNKNOWN_ERROR with errorCode
        // 0 instead of propagating. Callers therefore always get either an ErrorInfo or null.
        try {
            // Skip validation during successful states to prevent interference
            if (_isInSuccessfulState.value || _showUploadCompleted.value || _uploadStatus.value == UploadStatus.COMPLETED) {
                Timber.d("HomeTabViewModel: Skipping device status check during successful state - isInSuccessfulState: ${_isInSuccessfulState.value}, showUploadCompleted: ${_showUploadCompleted.value}, uploadStatus: ${_uploadStatus.value}")
                return null
            }
            // Check account expired status from local preferences
            val isExpired = getPreferenceUseCase("settings_is_account_expired", false).first()
            // Expiry is checked first, so an expired account reports 1053 even when the device
            // check would also fail.
            if (isExpired) {
                Timber.w("HomeTabViewModel: Account is expired, cannot start backup")
                return ErrorHandler.mapErrorCode(1053)
            }

            // Check device backup status from local database
            val currentDevice = getCurrentDeviceUseCase().first()
            // A missing device and a null isBackUp both fail this check, the same as false.
            if (currentDevice?.isBackUp != true) {
                Timber.w("HomeTabViewModel: Device is not a backup device (isBackUp: ${currentDevice?.isBackUp}), cannot start backup")
                return ErrorHandler.mapErrorCode(1056)
            }

            Timber.d("HomeTabViewModel: Account and device checks passed")
            return null

        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error during account/device status check")
            return ErrorInfo(
                type = ErrorType.UNKNOWN_ERROR,
                message = "Failed to verify account and device status: ${e.message}",
                errorCode = 0
            )
        }
    }

    /**
     * Check all backup conditions including account and device status
     * @return ErrorInfo if any validation fails, null if all validations pass
     */
    private suspend fun checkBackupConditions(): ErrorInfo? {
        return backupValidationHelper.validateBackupConditions()
    }

    /**
     * Safely update state with debouncing to prevent rapid flickering
     */
    private fun updateStateWithDebounce(stateUpdate: () -> Unit) {
        val currentTime = System.currentTimeMillis()

        // Inside the 200 ms window an update is delayed by a full 200 ms from its own call rather
        // than dropped or merged. A call at t=0 followed by one at t=50 applies the second at
        // about t=250. While initializing, every update applies at once.
        if (currentTime - lastStateChangeTime < stateChangeDebounceMs && !_isInitializing.value) {
            // If we're in a debounce window and not initializing, queue the state change
            viewModelScope.launch {
                delay(stateChangeDebounceMs)
                lastStateChangeTime = System.currentTimeMillis()
                stateUpdate()
            }
        } else {
            // Apply immediately
            lastStateChangeTime = currentTime
            stateUpdate()
        }
    }

    /**
     * Initialize ViewModel sequentially to prevent race conditions
     * Sets up event listeners and loads initial data in a controlled sequence
     */
    private fun initializeViewModelSequentially() {
        viewModelScope.launch {
            try {
                Timber.d("HomeTabViewModel: Sequential initialization started")

                // Step 0: Set up event listeners FIRST to catch all events
                listenForBackupEvents()
                listenForSyncEvents()

                // Step 1: Check WorkManager status FIRST (most authoritative)
                checkForRunningSyncWork()
                delay(100)

                // Step 2: Check for running services
                checkForRunningService()
                delay(100)

                // Step 3: Set up database monitoring for sustained backups
                observeDatabaseChanges()

                // Step 4: Initialize account and device status monitoring
                val isExpired = getPreferenceUseCase("settings_is_account_expired", false).first()
                _isAccountExpired.value = isExpired

                val currentDevice = getCurrentDeviceUseCase().first()
                // The same rule as the backup check applies: a null device or null isBackUp counts
                // as disconnected.
                _isDeviceDisconnected.value = currentDevice?.isBackUp != true

                // Step 5: Set up reactive account and device monitoring
                launch { observeAccountStatus() }
                // Both observers are children of this coroutine and keep running after
                // initialization finishes, until viewModelScope is cancelled. The initial values
                // above are read before they start.
                launch { observeDeviceStatus() }

                // Step 5: Allow state to settle before loading data
                delay(500) // Give time for all state checks to complete

                // Step 6: Mark initialization as complete
                _isInitializing.value = false

                // Step 7: If data is already loaded, leave the loading state
                if (_photoGroups.value.isNotEmpty()) {
                    // With no groups yet, isLoading stays true here. It is cleared later by
                    // initializeHomeScreen or once data arrives.
                    _isLoading.value = false
                    Timber.tag("DATABASE_LOAD_TAG").d("Initialization complete with data, setting isLoading=false")
                } else {
                    Timber.tag("DATABASE_LOAD_TAG").d("Initialization complete but no data yet, isLoading remains: ${_isLoading.value}")
                }

                Timber.d("HomeTabViewModel: Sequential initialization completed - status flickering should be resolved")

            } catch (e: Exception) {
                Timber.e(e, "Error during sequential initialization")
                // After a failure, only the initializing flag is cleared, so debouncing resumes.
                // isLoading and the flags from unfinished steps keep their earlier values.
                _isInitializing.value = false
            }
        }
    }

    /**
     * Initialize home screen and trigger auto-sync if needed
     * Called when HomeScreen is first composed
     */
    fun initializeHomeScreen() {
        if (isHomeScreenInitialized) {
            Timber.d("HomeTabViewModel: HomeScreen already initialized, skipping")
            return
        }

        // The flag is set before the delayed coroutine starts, so a second call during the 1 s
        // wait also returns early. It lasts only as long as this ViewModel instance.
        isHomeScreenInitialized = true

        viewModelScope.launch {
            // Small delay to ensure state initialization is complete
            delay(1000)

            val shouldAutoSync = determineAutoSyncNeed()

            if (shouldAutoSync) {
                Timber.tag("DATABASE_LOAD_TAG").d("HomeScreen triggered auto-sync to fetch data from server")
                Timber.d("HomeTabViewModel: HomeScreen triggered auto-sync")
                // Trigger sync as an automatic, not user-initiated, sync
                startSync(false)
            } else {
                Timber.tag("DATABASE_LOAD_TAG").d("HomeScreen skipping auto-sync - no server fetch scheduled")
                Timber.d("HomeTabViewModel: HomeScreen skipping auto-sync")

                // If no sync is needed and we have no data, stop loading
                if (_photoGroups.value.isEmpty()) {
                    // The loading state is cleared here only when no sync is started and no groups
                    // are loaded, so the empty state can show. A started sync leaves isLoading as
                    // it is.
                    _isLoading.value = false
                    Timber.tag("DATABASE_LOAD_TAG").d("No sync needed and no data, setting isLoading=false to show empty state")
                }
            }
        }
    }

    /**
     * Cleanup when ViewModel is destroyed
     */
    override fun onCleared() {
        super.onCleared()

        // Stop sync work
        workManagerHelper.stopSync()

        // Clear temporary files
        cleanupTemporaryFiles()

        // Clear all caches for fresh start
        clearAllCaches()
        Timber.d("HomeTabViewModel: Cleared all caches on ViewModel destruction")

        // Cancel all thumbnail requests
        try {
            // Only this step is guarded, so a failure here cannot undo the sync stop or cache
            // clearing above. Exceptions from those earlier calls are not caught.
            ThumbnailRequestManager.getInstance().cancelAllRequests()
            Timber.d("HomeTabViewModel: Cancelled all thumbnail requests on destruction")
        } catch (e: Exception) {
            Timber.e(e, "HomeTabViewModel: Error cancelling thumbnail requests")
        }
    }
}
