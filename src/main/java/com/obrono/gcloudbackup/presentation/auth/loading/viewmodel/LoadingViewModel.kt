/*
 * Drives the post-sign-in loading screen. It decides whether this device is already registered for
 * the user, registers it if not, and then routes to the permission wizard, the data-selection step
 * or a finished state, all through one LoadingUiState flow. The screen sends
 * LoadingEvent.Initialize, which records isFirstTime and starts getUserInfo. That method fetches
 * the account's machines, matches one against the local device id and then calls either
 * addUserDevice or updateDeviceInfo, each of which runs in its own viewModelScope coroutine and
 * may write the state when its flow answers. Outcomes come back through onEvent, and only the
 * OnUserInfoSuccess event enqueues the one-off background initialization work. A matched machine
 * flagged for force resync has its local data wiped before routing continues.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import android.content.Context
import android.os.Build
import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.usecase.database.ClearDatabaseUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.ConnectDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserFlagsUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingEvent
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingUiState
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.NotificationPermissionHelper
import com.obrono.gcloudbackup.worker.AppInitializationWorker
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt supplies every dependency. The injected application Context is used only for WorkManager,
 * while the permission checks take their Context from deviceManager.
 */
@HiltViewModel
class LoadingViewModel @Inject constructor(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val createDeviceUseCase: CreateDeviceUseCase,
    private val updateDeviceInfoUseCase: UpdateDeviceInfoUseCase,
    private val getUserFlagsUseCase: GetUserFlagsUseCase,
    private val deviceManager: DeviceManager,
    private val firebaseService: FirebaseService,
    private val getUserColdJobsUseCase: GetUserColdJobsUseCase,
    private val connectDeviceUseCase: ConnectDeviceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val userFileDao: com.obrono.gcloudbackup.data.local.dao.UserFileDao,
    private val clearDatabaseUseCase: ClearDatabaseUseCase,
    private val fileRepository: FileRepository,
    private val albumRepository: AlbumRepository,
    private val userDataRepository: UserDataRepository,
    @ApplicationContext private val context: Context,
) : ViewModel() {
    /**
     * Single source of screen state. Every write goes through update, which applies the copy
     * atomically against the latest value, so writes from concurrent coroutines in this class are
     * not lost.
     */
    private val _uiState = MutableStateFlow(LoadingUiState())
    /**
     * Read-only view for the UI, so only this ViewModel can change the state.
     */
    val uiState: StateFlow<LoadingUiState> = _uiState.asStateFlow()

    /**
     * Handles events from the screen and the outcomes raised by the coroutines below. Every branch
     * except Initialize clears isLoading; Initialize only stores isFirstTime and then starts the
     * load.
     */
    fun onEvent(event: LoadingEvent) {
        when (event) {
            is LoadingEvent.Initialize -> {
                // isFirstTime must be stored before getUserInfo runs, because the matching logic
                // there reads it from the current state to decide between registering a device and
                // skipping the match.
                _uiState.update {
                    it.copy(
                        isFirstTime = event.isFirstTime
                    )
                }
                getUserInfo()
            }

            is LoadingEvent.OnUserInfoSuccess -> {
                // isCreateNewDevice is true only when addUserDevice has just registered the
                // device; every other caller passes false.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        isCreateNewDevice = event.isCreateNewDevice
                    )
                }
                // Auth has succeeded; kick off background init once
                ensureAppInitialization()
            }

            is LoadingEvent.OnAddUserDeviceError -> {
                // The error branches leave other flags as they are and only replace errorMessage
                // with a fixed text, so a later error overwrites an earlier one.
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Failed to add user device"
                    )
                }
            }

            is LoadingEvent.OnUserFlagsError -> {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Failed to get user flags"
                    )
                }
            }

            is LoadingEvent.OnUserInfoError -> {
                _uiState.update {
                    it.copy(
                        isLoading = false,
                        errorMessage = "Failed to get user info"
                    )
                }
            }
        }
    }

    /**
     * Starts the load. The permission check runs first and its answer is captured once. The
     * user-info result then picks one route: register this device, finish without a matched
     * device, refresh the matched device, or report an error.
     */
    private fun getUserInfo() {
        viewModelScope.launch {
            // Pre-flight: Check if permission wizard should be shown FIRST
            val shouldShowWizard = shouldShowPermissionWizard()
            Timber.d("LoadingViewModel: Should show permission wizard: $shouldShowWizard")

            // Both requests run concurrently as children of this coroutine, so the wait is about
            // as long as the slower of the two rather than their sum.
            val userInfoDeferred = async { getUserInfoUseCase.invoke() }
            val userColdJobsDeferred = async { getUserColdJobsUseCase.hasUserColdJobs() }
            val userInfoResult = userInfoDeferred.await()
            val userColdJobs = userColdJobsDeferred.await()

            // States other than Success and Error fall to the empty branch, leaving the ui state
            // as it was.
            when (userInfoResult) {
                is RequestState.Success -> {
                    // A missing payload is treated like an account with no machines.
                    val userInfoResultData = userInfoResult.data.data
                    val machines = userInfoResultData?.machines ?: emptyList()

                    // On a first-time run an empty list does not trigger registration. It flows
                    // on, finds no match and ends in OnUserInfoSuccess(false).
                    if (machines.isEmpty() && !_uiState.value.isFirstTime) {
                        addUserDevice()
                        return@launch
                    }

                    // Keeps only machines with status 0 or 2; null entries drop out because their
                    // status reads as null. Example: [A(status 1, imei X), B(status 2, sn X)] with
                    // local id X leaves only B, which then matches by its serial.
                    val essentialData = machines.filter {
                        it?.status == 0 || it?.status == 2
                    }

                    // A machine matches on either its imei or its sn. When isFirstTime is true the
                    // condition is false for every entry, so foundMachine is always null.
                    val deviceId = deviceManager.getDeviceId()
                    val foundMachine = essentialData.firstOrNull {
                        (it?.imei == deviceId || it?.sn == deviceId) && !_uiState.value.isFirstTime
                    }
                    // Runs only for a matched machine, and suspends until the local wipe finishes
                    // before any routing. It receives the full unfiltered machine list, so devices
                    // with other statuses are saved back too.
                    if (foundMachine?.flags?.forceResync == true) {
                        handleForceResync(foundMachine.deviceID, machines)
                    }
                    // Not a first-time run and no active match means this device is unknown to the
                    // account, so it is registered; the return skips the remaining branches.
                    if (foundMachine == null && !_uiState.value.isFirstTime) {
                        addUserDevice()
                        return@launch
                    } else if (foundMachine == null) {
                        onEvent(LoadingEvent.OnUserInfoSuccess(false))
                    } else {
                        // A matched machine with a null deviceID skips this block, so no state
                        // change follows from this path.
                        foundMachine.deviceID?.let { device ->
                            setPreferenceUseCase.invoke("settings_device_id", device.toString())
                            // updateDeviceInfo launches its own coroutine and is not awaited. Its
                            // success handler may also write the state after the branch below has
                            // run.
                            updateDeviceInfo(device.toString())
                            // shouldShowWizard comes from live permission checks, while the branch
                            // inside updateDeviceInfo reads the stored completion flag instead.
                            if (shouldShowWizard) {
                                // Show permission wizard FIRST
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        showPermissionWizard = true
                                    )
                                }
                            } else if (!hasCompletedDataSelection()) {
                                _uiState.update {
                                    it.copy(
                                        isLoading = false,
                                        isCreateNewDevice = true
                                    )
                                }
                            } else {
                                onEvent(LoadingEvent.OnUserInfoSuccess(false))
                            }
                        }
                    }
                }

                is RequestState.Error -> {
                    onEvent(LoadingEvent.OnUserInfoError)
                }
                else -> {

                }
            }
        }
    }

    /**
     * Sends the device id and the build number, and handles each emission of the flow. Success
     * maps to OnUserInfoSuccess(false), failure maps to OnUserFlagsError, and other states are
     * ignored.
     */
    private fun getUserFlags(deviceID: String) {
        viewModelScope.launch {
            val buildNumber: String = deviceManager.getBuildNumber()

            getUserFlagsUseCase(
                deviceID,
                buildNumber
            ).collect { userFlagsResult ->
                when (userFlagsResult) {
                    is RequestState.Success -> {
                        onEvent(LoadingEvent.OnUserInfoSuccess(false))
                    }

                    is RequestState.Error -> {
                        onEvent(LoadingEvent.OnUserFlagsError)
                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Registers this device with the current Firebase token. The wizard flag is read once before
     * the request, so a change made while the request is in flight is not seen here.
     */
    private fun addUserDevice() {
        viewModelScope.launch {
            try {
                val permissionWizardCompleted = getPreferenceUseCase("permission_wizard_completed", false).first()
                val firebaseToken = firebaseService.getFirebaseToken()

                createDeviceUseCase(firebaseToken).collect { addDeviceResult ->
                    when (addDeviceResult) {
                        is RequestState.Success -> {
                            // A success that carries no deviceId is handled as a failure by the
                            // run branch below.
                            val deviceIdString = addDeviceResult.data.data?.deviceId
                            deviceIdString?.let {
                                setPreferenceUseCase("settings_device_id", it)

                                // While the wizard is still pending, the state asks for both the
                                // wizard and the new-device flow at once. OnUserInfoSuccess is not
                                // raised here, so background initialization is not enqueued on
                                // this path.
                                if (!permissionWizardCompleted) {
                                    _uiState.update {
                                        it.copy(
                                            isLoading = false,
                                            isCreateNewDevice = true,
                                            showPermissionWizard = true
                                        )
                                    }
                                } else {
                                    // Registration finished and the wizard was already done, so
                                    // the event carries true to mark a freshly added device.
                                    onEvent(LoadingEvent.OnUserInfoSuccess(true))
                                }
                            } ?: run {
                                onEvent(LoadingEvent.OnAddUserDeviceError)
                            }
                        }

                        is RequestState.Error -> {
                            onEvent(LoadingEvent.OnAddUserDeviceError)
                        }

                        else -> {}
                    }
                }
            } catch (exception: Exception) {
                // Any exception from reading the preference, fetching the token or collecting the
                // flow lands here and is reported as the same add-device error.
                Log.e("LoadingViewModel", "Error adding device", exception)
                onEvent(LoadingEvent.OnAddUserDeviceError)
            }

        }
    }

    /**
     * Refreshes the server-side record for a known device, then routes on stored progress: the
     * wizard flag first, then data selection, then home.
     */
    private fun updateDeviceInfo(deviceId: String) {
        viewModelScope.launch {
            val permissionWizardCompleted = getPreferenceUseCase("permission_wizard_completed", false).first()
            Timber.d("LoadingViewModel: updateDeviceInfo - Permission wizard completed: $permissionWizardCompleted")

            val buildNumber = deviceManager.getBuildNumber()
            updateDeviceInfoUseCase(
                deviceId,
                buildNumber
            ).collect { updateDeviceResult ->
                when (updateDeviceResult) {
                    is RequestState.Success -> {
                        // Check if permission wizard needs to be shown FIRST
                        if (!permissionWizardCompleted) {
                            Timber.d("LoadingViewModel: Permission wizard not completed - showing wizard")
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    showPermissionWizard = true
                                )
                            }
                            // Returns from the lambda for this emission only. Collection
                            // continues, so a later Success emission would evaluate the same
                            // branch again.
                            return@collect
                        }

                        // After permission wizard, check if data selection is completed
                        val dataSelectionCompleted = hasCompletedDataSelection()
                        Timber.d("LoadingViewModel: Data selection completed: $dataSelectionCompleted")

                        if (!dataSelectionCompleted) {
                            Timber.d("LoadingViewModel: Data selection not completed - navigating to data selection")
                            // Navigate to data selection screen
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    isCreateNewDevice = true
                                )
                            }
                        } else {
                            Timber.d("LoadingViewModel: Both wizard and data selection completed - navigating to home")
                            onEvent(LoadingEvent.OnUserInfoSuccess(false))
                        }
                    }

                    is RequestState.Error -> {
                        // Failure is only logged; the ui state is not changed here.
                        Log.e("LoadingViewModel", "Error updating device info")
                    }

                    else -> {}
                }
            }
        }
    }

    // Start background app initialization after successful sign-in when needed
    private fun ensureAppInitialization() {
        viewModelScope.launch {
            // The flag is read once, and the work is skipped only when it is already true.
            val completeFlow = getPreferenceUseCase("app_initialization_complete", false)
            val alreadyComplete = completeFlow.first()
            if (!alreadyComplete) {
                Timber.d("LoadingViewModel: Enqueueing AppInitializationWorker after auth success")
                val workManager = androidx.work.WorkManager.getInstance(context)
                // The request is expedited when quota allows. With this out-of-quota policy it
                // runs as ordinary work once the expedited quota is used up, instead of failing.
                val request = androidx.work.OneTimeWorkRequest.Builder(AppInitializationWorker::class.java)
                    .setExpedited(androidx.work.OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .build()
                // Because of the unique name with KEEP, a pending or running initialization is left
                // to finish and the repeat request is dropped. At most one runs at a time.
                workManager.enqueueUniqueWork(
                    "app_initialization",
                    androidx.work.ExistingWorkPolicy.KEEP,
                    request
                )
            } else {
                Timber.d("LoadingViewModel: App initialization already complete, skipping")
            }
        }
    }

    /**
     * Asks the server to connect the given device. On Success it invokes getUserInfoUseCase again;
     * Error and other states produce no event and no state change.
     */
    private fun connectDevice(deviceID: Int) {
        viewModelScope.launch {
            connectDeviceUseCase.invoke(deviceID).collect { connectDeviceState ->
                when (connectDeviceState) {
                    is RequestState.Success -> {
                        getUserInfoUseCase()
                    }

                    is RequestState.Error -> {

                    }

                    else -> {}
                }
            }
        }
    }

    /**
     * Check if permission wizard should be shown
     * Performs a pre-flight check without showing the wizard
     *
     * Shows wizard if ANY essential permission is missing (notification, battery, or alarm).
     * If all permissions are already granted, skips the wizard regardless of completion flag.
     */
    private suspend fun shouldShowPermissionWizard(): Boolean {
        // If all essential permissions are already granted, no need to show wizard
        if (checkAllEssentialPermissions()) {
            Timber.d("LoadingViewModel: All essential permissions already granted, skipping wizard")
            return false
        }

        // If any permission is missing, show wizard
        Timber.d("LoadingViewModel: At least one essential permission is missing, showing wizard")
        return true
    }

    /**
     * Check if data selection is completed
     * Returns true if user has completed initial data selection:
     * 1. Explicit preference flag
     * 2. OR user already has uploaded files in database
     */
    private suspend fun hasCompletedDataSelection(): Boolean {
        // Method 1: Check explicit preference flag (handles users with no files)
        val preferenceFlag = getPreferenceUseCase("data_selection_completed", false).first()
        if (preferenceFlag) {
            Timber.d("LoadingViewModel: Data selection completed flag is set")
            return true
        }

        // Method 2: Fallback - Check if user has any uploaded files in database
        val uploadedFileCount = userFileDao.getUploadedFileCount()
        Timber.d("LoadingViewModel: Found $uploadedFileCount uploaded files in database")

        // Nothing is written back to the data_selection_completed preference, so while the flag is
        // unset each call repeats the DAO count. A count of 1 or more counts as completed.
        return if (uploadedFileCount > 0) {
            Timber.d("LoadingViewModel: Existing user detected (has uploaded files) - marking as completed")
            true
        } else {
            Timber.d("LoadingViewModel: No uploaded files found - new user needs to complete data selection")
            false
        }
    }

    /**
     * Check all essential permissions needed for background operation.
     *
     * @return true if ALL essential permissions are granted, false if ANY is missing
     */
    private suspend fun checkAllEssentialPermissions(): Boolean {
        // Every check must pass. Any exception during the checks yields false, which makes
        // shouldShowPermissionWizard return true.
        return try {
            // This context comes from deviceManager and shadows the injected application context
            // within this block.
            val context = deviceManager.getContext()

            // Check notification permission
            val hasNotificationPermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                // Notification permission is checked only on API 33 (TIRAMISU) and later; older
                // versions count as granted.
                NotificationPermissionHelper.hasNotificationPermissionReliable(context).also {
                    Timber.d("LoadingViewModel: Notification permission: $it")
                }
            } else {
                true // Not required on older Android versions
            }

            // Check battery optimization
            val batteryOptimizationDisabled = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context).also {
                Timber.d("LoadingViewModel: Battery optimization disabled: $it")
            }

            // Check exact alarm permission (Android 12+)
            val alarmPermissionGranted = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // Exact-alarm capability is checked from API 31 (S) on; below that it counts as
                // granted.
                AlarmPermissionHelper.canScheduleExactAlarmsReliable(context).also {
                    Timber.d("LoadingViewModel: Exact alarm permission: $it")
                }
            } else {
                true // Not required on older Android versions
            }

            // Battery optimization is checked on every API level, unlike the other two. Example on
            // API 30 with optimization still active: notification and alarm default to true, the
            // battery check is false, so allGranted is false and the wizard shows.
            val allGranted = hasNotificationPermission && batteryOptimizationDisabled && alarmPermissionGranted
            Timber.d("LoadingViewModel: All essential permissions granted: $allGranted")
            allGranted
        } catch (e: Exception) {
            Timber.e(e, "LoadingViewModel: Error checking permissions, showing wizard to be safe")
            // On error, return false to be safe (show wizard)
            false
        }
    }

    /**
     * Prepares a full local resync for the matched device, and the order matters. The database is
     * cleared first, then the account's machine list is written back so the device rows survive
     * the wipe. After that, the file sync state, the by-id marker and the local albums are reset.
     */
    private suspend fun handleForceResync(deviceId: Int?, machines: List<FullUserInfoResponse.Data.Machine?>) {
        // A null id returns before anything is cleared, so local data stays untouched.
        if (deviceId == null) {
            Timber.e("ForceResync: Device ID is null, cannot handle force resync")
            return
        }
        try {
            clearDatabaseUseCase()
            userDataRepository.saveDevicesToLocalDb(machines.filterNotNull(), deviceManager.getDeviceId())
            fileRepository.resetSyncState()
            fileRepository.resetByIdMarker()
            albumRepository.clearLocalAlbums()
            // The change marker is overwritten, and the two pending_force_resync entries store a
            // flag and the device id in preferences; nothing in this class reads them back.
            setPreferenceUseCase("files_changes_next_marker", "")
            setPreferenceUseCase("pending_force_resync_flag_reset", true)
            setPreferenceUseCase("pending_force_resync_device_id", deviceId)

        } catch (e: Exception) {
            // A failure stops the remaining steps but keeps those already done. getUserInfo
            // continues routing either way, because the exception is not rethrown.
            Timber.e(e, "ForceResync: Error during force resync preparation")
        }
    }
}
