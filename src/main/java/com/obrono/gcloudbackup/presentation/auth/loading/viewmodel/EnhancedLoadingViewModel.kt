/*
 * Runs the loading screen's decision flow and exposes the result as LoadingUiState plus one-shot
 * navigation events. After the UI sends Initialize, initializeLoading either shows a no-connection
 * state and polls, fetches from the server through getUserInfo, or goes straight to the permission
 * and data-selection checks when a cache exists. getUserInfo runs the user-info, cold-jobs and
 * billing-preload calls in parallel, then refreshes the server data selections. processUserInfo
 * then registers or updates this device and decides which screen flag to raise. Server failures
 * fall back to the cached user info where there is one. Critical errors, or a failure with no
 * cache, go through performGracefulLogout, which signals the UI through navigationEvent. The
 * coroutines share _uiState, retryAttempts and two Job handles, all launched in viewModelScope.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel

import android.content.pm.PackageManager
import android.os.Build
import android.os.Environment
import androidx.core.content.ContextCompat
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.billing.BillingManager
import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import com.obrono.gcloudbackup.data.local.dao.UserFileDao
import com.obrono.gcloudbackup.data.local.entity.DataSelectionEntity
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.remote.dto.StoreDataState
import com.obrono.gcloudbackup.domain.coordinator.StoreDataCoordinator
import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.auth.SignOutUseCase
import com.obrono.gcloudbackup.domain.usecase.dataselection.GetDataSelectionFromServerUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingEvent
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingState
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingUiState
import com.obrono.gcloudbackup.util.AlarmPermissionHelper
import com.obrono.gcloudbackup.util.BatteryOptimizationHelper
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LogoutHandler
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import com.obrono.gcloudbackup.util.NotificationPermissionHelper
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.Job
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * The constructor holds only collaborators. All mutable state is in the two state flows and the
 * three private fields below, so screen decisions are made by reading and copying LoadingUiState
 * rather than through local flags.
 */
class EnhancedLoadingViewModel @Inject constructor(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val createDeviceUseCase: CreateDeviceUseCase,
    private val updateDeviceInfoUseCase: UpdateDeviceInfoUseCase,
    private val deviceManager: DeviceManager,
    private val firebaseService: FirebaseService,
    private val getUserColdJobsUseCase: GetUserColdJobsUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val cacheRepository: UserInfoCacheRepository,
    private val connectivityManager: NetworkConnectivityManager,
    private val gson: Gson,
    private val signOutUseCase: SignOutUseCase,
    private val logoutHandler: LogoutHandler,
    private val getDataSelectionFromServerUseCase: GetDataSelectionFromServerUseCase,
    private val dataSelectionRepository: DataSelectionRepository,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val billingManager: BillingManager,
    private val storeCacheManager: StoreCacheManager,
    private val storeDataCoordinator: StoreDataCoordinator,
    private val userFileDao: UserFileDao
) : ViewModel() {

    // Navigation events to communicate with UI
    sealed class NavigationEvent {
        /**
         * Set as the last step of performGracefulLogout, including from its catch block, so the UI
         * reaches the login screen even when sign-out throws.
         */
        object NavigateToLogin : NavigationEvent()
        /**
         * Set before sign-out and replaced by NavigateToLogin about 500 ms later. Because a
         * StateFlow keeps only its latest value, a collector that is slow to resume may see only
         * NavigateToLogin and never this message.
         */
        data class ShowNotification(val message: String) : NavigationEvent()
    }

    companion object {
        private const val TAG = "EnhancedLoadingVM"
        /**
         * Only the no-cache path of handleUserInfoErrorGracefully checks this limit. Once
         * retryAttempts reaches 5, the next OnUserInfoError with no cache logs the user out
         * instead of retrying.
         */
        private const val MAX_RETRY_ATTEMPTS = 5
        /**
         * Base delay for calculateBackoffDelay. Attempt n waits 1000 * 2^(n-1) ms.
         */
        private const val INITIAL_RETRY_DELAY = 1000L // 1 second
        /**
         * Gap between polls in startConnectivityPolling. The first check happens only after one
         * full interval, not immediately.
         */
        private const val CONNECTIVITY_CHECK_INTERVAL = 3000L // 3 seconds
        /**
         * Cap on the backoff delay. With five attempts the sequence is 1000, 2000, 4000, 8000 and
         * 16000 ms, so the cap is reached exactly on the last allowed attempt.
         */
        private const val MAX_RETRY_DELAY = 16000L // 16 seconds
    }

    /**
     * Every write uses update with copy, so each change replaces only the fields it names.
     * Concurrent coroutines therefore do not wipe out each other's unrelated fields, although the
     * last writer of the same field wins.
     */
    private val _uiState = MutableStateFlow(LoadingUiState())
    val uiState: StateFlow<LoadingUiState> = _uiState.asStateFlow()
    
    // Navigation events that should be observed by the UI
    private val _navigationEvent = MutableStateFlow<NavigationEvent?>(null)
    val navigationEvent: StateFlow<NavigationEvent?> = _navigationEvent.asStateFlow()
    
    /**
     * Incremented only in retryWithExponentialBackoff and reset to 0 only when getUserInfo gets a
     * Success. A run of failures therefore accumulates across retries, even when each retry is
     * started by a separate OnUserInfoError event.
     */
    private var retryAttempts = 0
    /**
     * Cancelled before each new backoff so that only one delayed retry is pending. Cancelling it
     * after the delay has passed does not stop the fetch, because getUserInfo launches its own
     * coroutine in viewModelScope, which is not a child of this job.
     */
    private var retryJob: Job? = null
    /**
     * Handle to the single polling loop. startConnectivityPolling and resumeLoadingOperations
     * cancel it, so a new loop never runs beside an old one.
     */
    private var connectivityCheckJob: Job? = null

    /**
     * Starts watching connectivity as soon as the ViewModel is created, before any Initialize
     * event. Reconnection handling therefore does not depend on the UI having initialized.
     */
    init {
        // Monitor connectivity changes and coordinate with UI state
        viewModelScope.launch {
            // handleConnectivityChange runs for every value this flow emits. If the flow hands its
            // current value to a new collector, that includes a first call at startup with the
            // existing connection state.
            connectivityManager.isConnected().collect { isConnected ->
                val currentState = _uiState.value
                Timber.d("EnhancedLoadingVM: Connectivity changed - Connected: $isConnected, State: ${currentState.state}")
                
                // Each change is handled in its own launched coroutine, so the collector is not
                // held up while the cache lookup inside handleConnectivityChange suspends.
                handleConnectivityChange(isConnected)
            }
        }
    }

    /**
     * Single entry point for the UI. Initialize must be sent first: it stores isFirstTime and
     * showDataSelectionScreen, which initializeLoading and processUserInfo read later.
     */
    fun onEvent(event: LoadingEvent) {
        when (event) {
            is LoadingEvent.Initialize -> {
                // The flags are written before initializeLoading starts, because that method reads
                // showDataSelectionScreen from the state as soon as its coroutine runs.
                _uiState.update { 
                    it.copy(
                        isFirstTime = event.isFirstTime,
                        showDataSelectionScreen = event.showDataSelectionScreen
                    ) 
                }
                initializeLoading()
            }
            
            is LoadingEvent.OnUserInfoSuccess -> {
                // This is the final "proceed" state. It is also reached internally, through
                // processUserInfo and addUserDevice, and the value of isCreateNewDevice records
                // whether a device was registered on this pass.
                _uiState.update { 
                    it.copy(
                        state = LoadingState.Loading,
                        isCreateNewDevice = event.isCreateNewDevice,
                        showProgress = false // Let Lottie animation show
                    ) 
                }
            }
            
            is LoadingEvent.OnUserInfoError -> {
                Timber.w("EnhancedLoadingVM: User info error occurred, attempting recovery")
                // OnUserInfoError is the only thing that starts the backoff or silent-retry paths.
                // Failures inside getUserInfo itself never send this event.
                handleUserInfoErrorGracefully()
            }

            // Both events are accepted but deliberately do nothing. Listing them keeps the when
            // exhaustive over LoadingEvent.
            LoadingEvent.OnUserFlagsError, LoadingEvent.OnAddUserDeviceError -> Unit
        }
    }

    /**
     * Takes a one-time snapshot of the cache and the connection, then picks one of three paths:
     * offline with no cache, online with no cache, or cache present. In the cache-present path no
     * server call is made here, so cached users go on without a refresh.
     */
    private fun initializeLoading() {
        viewModelScope.launch {
            // Check cache first - IMPORTANT: Only check if cache exists, not if it's valid
            val cache = cacheRepository.getCachedUserInfo()
            // Reads the current value of the connectivity flow without waiting for a change. If
            // the value is stale, the collector started in init corrects the state on the next
            // emission.
            val isConnected = connectivityManager.isConnected().value
            
            // Check navigation intent only - local data selections are not checked here
            val forceFromNavigation = _uiState.value.showDataSelectionScreen
            
            Timber.d("EnhancedLoadingVM: Cache status: ${if (cache != null) "Present" else "Missing"}")
            Timber.d("EnhancedLoadingVM: Force data selection from navigation: $forceFromNavigation")
            
            // Store navigation flag for later use
            if (forceFromNavigation) {
                Timber.d("EnhancedLoadingVM: Navigation indicates user from login/signup - will force data selection")
                _uiState.update { it.copy(showDataSelectionScreen = true) }
            } else {
                Timber.d("EnhancedLoadingVM: Navigation indicates user NOT from login/signup - will respect server data")
                _uiState.update { it.copy(showDataSelectionScreen = false) }
            }
            
            when {
                // Offline with nothing cached. The screen goes to NoConnection and polling starts.
                // The init collector can also resume on reconnect; both paths go through
                // resumeLoadingOperations, which stops the polling.
                cache == null && !isConnected -> {
                    // No cache and no internet - show connection error
                    Timber.d("EnhancedLoadingVM: No cache and no internet - showing connection error")
                    _uiState.update {
                        it.copy(
                            state = LoadingState.NoConnection,
                            showProgress = false,
                            isConnected = false
                        )
                    }
                    startConnectivityPolling()
                }
                
                cache == null && isConnected -> {
                    // No cache but has internet - fetch from server
                    Timber.d("EnhancedLoadingVM: No cache but has internet - fetching data")
                    getUserInfo()
                }
                
                // Cache present. The checks run in the same order as after a fresh server fetch:
                // permission wizard first, then data selection.
                cache != null -> {
                    // We have cached data - check if setup is complete
                    Timber.d("EnhancedLoadingVM: Has cache but still in loading screen - checking setup completion")
                    
                    // Check if permission wizard is completed
                    val permissionWizardCompleted = shouldShowPermissionWizard().not()
                    Timber.d("EnhancedLoadingVM: Permission wizard completed: $permissionWizardCompleted")
                    
                    if (!permissionWizardCompleted) {
                        Timber.d("EnhancedLoadingVM: Permission wizard not completed - showing wizard")
                        _uiState.update {
                            it.copy(
                                showProgress = false,
                                showPermissionWizard = true
                            )
                        }
                    } else {
                        // Check if data selection is completed (use same logic as getUserInfo)
                        val dataSelectionCompleted = hasCompletedDataSelection()
                        Timber.d("EnhancedLoadingVM: Data selection completed: $dataSelectionCompleted")
                        
                        if (!dataSelectionCompleted) {
                            Timber.d("EnhancedLoadingVM: Data selection not completed - showing data selection")
                            // Force data selection screen
                            _uiState.update { 
                                // The data selection screen is raised together with
                                // isCreateNewDevice = true, the same combination that
                                // processUserInfo and addUserDevice use for this case.
                                it.copy(
                                    showProgress = false,
                                    showDataSelectionScreen = true,
                                    isCreateNewDevice = true
                                ) 
                            }
                        } else {
                            // Both wizard and data selection are completed - go to home
                            Timber.d("EnhancedLoadingVM: Both wizard and data selection completed - navigating to home")
                            // Produces the same state and showProgress values as
                            // OnUserInfoSuccess, but leaves isCreateNewDevice at whatever it
                            // already was.
                            _uiState.update {
                                it.copy(
                                    state = LoadingState.Loading,
                                    showProgress = false
                                )
                            }
                        }
                    }
                }
            }
        }
    }
    
    /**
     * Reacts to one connectivity value. It resumes only when leaving NoConnection, and it drops
     * into NoConnection only when there is no cached data to fall back on.
     */
    private fun handleConnectivityChange(isConnected: Boolean) {
        viewModelScope.launch {
            val currentState = _uiState.value.state
            // Uses hasCachedData rather than loading the full cache, because only the presence of
            // a cache is needed to choose the branch.
            val hasCache = cacheRepository.hasCachedData()
            
            Timber.d("EnhancedLoadingVM: Connectivity changed - Connected: $isConnected, State: $currentState, HasCache: $hasCache")
            
            when {
                // Connection restored and we're in error state
                isConnected && currentState is LoadingState.NoConnection -> {
                    Timber.d("EnhancedLoadingVM: Connection restored - resuming operations")
                    resumeLoadingOperations()
                }
                
                // Connection lost and no cache available
                !isConnected && !hasCache && currentState !is LoadingState.NoConnection -> {
                    Timber.d("EnhancedLoadingVM: Lost connection without cache - showing connection error")
                    _uiState.update {
                        it.copy(
                            state = LoadingState.NoConnection,
                            isConnected = false,
                            isRetrying = false
                        )
                    }
                    startConnectivityPolling()
                }
                
                else -> {
                    // Connection state updated, no action needed
                    _uiState.update { it.copy(isConnected = isConnected) }
                }
            }
        }
    }

    /**
     * Polls until the state leaves NoConnection. For example, a device that goes offline at 0 s is
     * checked at about 3 s, 6 s, 9 s and so on, and the loop stops on the first connected check or
     * as soon as another path moves the state away from NoConnection.
     */
    private fun startConnectivityPolling() {
        connectivityCheckJob?.cancel()
        connectivityCheckJob = viewModelScope.launch {
            Timber.d("EnhancedLoadingVM: Starting connectivity polling")
            
            // Check every 3 seconds if we're still in error state
            while (_uiState.value.state is LoadingState.NoConnection) {
                delay(CONNECTIVITY_CHECK_INTERVAL)
                
                // Only show retry indicator briefly when checking
                _uiState.update { it.copy(isRetrying = true) }
                
                // Check actual internet connectivity
                val isReallyConnected = checkActualConnectivity()
                
                if (isReallyConnected) {
                    Timber.d("EnhancedLoadingVM: Connectivity restored via polling")
                    // resumeLoadingOperations cancels this very job. The break ends the loop
                    // immediately rather than relying on the next delay to notice the
                    // cancellation.
                    resumeLoadingOperations()
                    break
                }
                
                // Hide retry indicator
                _uiState.update { it.copy(isRetrying = false) }
            }
        }
    }
    
    /**
     * Marked suspend, but it only reads a current value. Any exception counts as disconnected, so
     * polling simply continues.
     */
    private suspend fun checkActualConnectivity(): Boolean {
        return try {
            // Use the connectivity manager's actual connectivity check
            connectivityManager.isConnected().value
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error checking connectivity")
            false
        }
    }
    
    /**
     * Shared resume path for the init collector and the polling loop. The state leaves
     * NoConnection synchronously before the fetch starts, so a second path that checks for
     * NoConnection after this runs will not start a second getUserInfo for the same reconnect.
     */
    private fun resumeLoadingOperations() {
        connectivityCheckJob?.cancel()
        
        _uiState.update {
            it.copy(
                state = LoadingState.Loading,
                showProgress = true,
                isConnected = true,
                isRetrying = false
            )
        }
        
        getUserInfo()
    }

    /**
     * Main server pass. It runs the local pre-check, the three calls in parallel, and then either
     * processUserInfo or a fallback. Every failure without a cache ends in logout rather than a
     * retry.
     */
    private fun getUserInfo() {
        viewModelScope.launch {
            try {
                // Check permission wizard status
                val permissionWizardCompleted = shouldShowPermissionWizard().not()
                Timber.d("EnhancedLoadingVM: Permission wizard completed (all permissions granted): $permissionWizardCompleted")

                // IMPORTANT: Check if this is a non-auth user with existing local data
                // This needs to happen BEFORE making the API call
                checkLocalDataSelections()

                // Parallel API calls
                val userInfoDeferred = async { getUserInfoUseCase.invoke() }
                val coldJobsDeferred = async { getUserColdJobsUseCase.hasUserColdJobs() }
                val billingDeferred = async { preloadBillingProducts() }

                val userInfoResponse = userInfoDeferred.await()
                val hasColdJobs = coldJobsDeferred.await()
                billingDeferred.await()

                when (userInfoResponse) {
                    is RequestState.Success -> {
                        val userInfo = userInfoResponse.data
                        // Resetting here means a later failure streak starts again from a 1 s
                        // backoff.
                        retryAttempts = 0 // Reset retry counter on success
                        
                        // IMPORTANT: Always call DataSelection/Get API after user info succeeds
                        // This ensures we get the most up-to-date data selection from server
                        fetchDataSelections()
                        
                        processUserInfo(
                            userInfo = userInfo,
                            hasColdJobs = hasColdJobs,
                            permissionWizardCompleted = permissionWizardCompleted
                        )
                    }
                    
                    is RequestState.Error -> {
                        Timber.e("EnhancedLoadingVM: Error getting user info: ${userInfoResponse.message}")
                        val errorInfo = userInfoResponse.errorInfo
                        // Critical errors log the user out even when a cache exists. The return
                        // skips the cache fallback below.
                        if (errorInfo != null && isErrorCritical(errorInfo)) {
                            Timber.e("EnhancedLoadingVM: Critical error detected - initiating logout")
                            handleCriticalError(errorInfo)
                            return@launch
                        }
                        
                        // For any error, check if cache is available and use it
                        val cachedInfo = cacheRepository.getCachedUserInfo()
                        if (cachedInfo != null) {
                            Timber.d("EnhancedLoadingVM: Using cached data after API error")
                            _uiState.update {
                                it.copy(
                                    state = LoadingState.Loading,
                                    showProgress = false
                                )
                            }
                        } else {
                            // No cache available and API failed - this is a critical situation
                            Timber.e("EnhancedLoadingVM: No cache available and API failed - initiating graceful logout")
                            performGracefulLogout("Unable to verify your account. Please sign in again.")
                        }
                    }
                    
                    else -> {}
                }
            } catch (e: Exception) {
                Timber.e(e, "EnhancedLoadingVM: Exception in getUserInfo")
                // Check if we have cache available before showing error
                val cachedInfo = cacheRepository.getCachedUserInfo()
                if (cachedInfo != null) {
                    Timber.d("EnhancedLoadingVM: Exception occurred but using cached data")
                    _uiState.update {
                        it.copy(
                            state = LoadingState.Loading,
                            showProgress = false
                        )
                    }
                } else {
                    // No cache and exception occurred - perform graceful logout
                    Timber.e("EnhancedLoadingVM: Exception occurred and no cache available - initiating graceful logout")
                    performGracefulLogout("An error occurred while verifying your account. Please sign in again.")
                }
            }
        }
    }

    /**
     * Decides device registration and then which screen to show. For example, with isFirstTime
     * false and a machine entry of status 2 whose imei equals this device's id, it updates that
     * device, caches with deviceRegistered = true and runs the screen checks. Every other branch
     * returns early and leaves the screen decision to OnUserInfoSuccess or addUserDevice.
     */
    private suspend fun processUserInfo(
        userInfo: FullUserInfoResponse,
        hasColdJobs: Boolean,
        permissionWizardCompleted: Boolean
    ) {

        // data selection API ile set edilmis data bu noktada hazir olacak. 

        val machines = userInfo.data?.machines ?: emptyList()
        
        // Check device registration
        if (machines.isEmpty() && !_uiState.value.isFirstTime) {
            // No devices but not first time - add device
            saveToCache(userInfo, hasColdJobs, false)
            addUserDevice()
            return
        }
        
        // Check if current device exists
        val currentDeviceId = deviceManager.getDeviceId()
        // Only entries with status 0 or 2 count, matched by either imei or sn. Null entries in the
        // list are tolerated through the safe calls. When isFirstTime is true this is always
        // false, so first-time users never take the update path.
        val deviceExists = machines.any { machine ->
            machine?.status in listOf(0, 2) &&
            (machine?.imei == currentDeviceId || machine?.sn == currentDeviceId) &&
            !_uiState.value.isFirstTime
        }
        
        if (deviceExists) {
            // Device exists - update device info
            val deviceId = machines.first { machine ->
                machine?.status in listOf(0, 2) &&
                (machine?.imei == currentDeviceId || machine?.sn == currentDeviceId)
            }?.deviceID ?: return
            
            // Launches its own coroutine and is not awaited. Caching and the screen checks go
            // ahead whether or not the update succeeds.
            updateDeviceInfo(deviceId.toString())
            
            // Save to cache with device registered
            saveToCache(userInfo, hasColdJobs, true)
        } else if (_uiState.value.isFirstTime || machines.isEmpty()) {
            // First time user or no devices - save to cache
            saveToCache(userInfo, hasColdJobs, false)
            // First-time users, and empty device lists reached only when isFirstTime is true,
            // proceed directly. The permission and data-selection checks below are skipped.
            onEvent(LoadingEvent.OnUserInfoSuccess(isCreateNewDevice = false))
            return
        } else {
            // Has other devices but not current - add device
            saveToCache(userInfo, hasColdJobs, false)
            // The account has devices, but none matches this one. addUserDevice registers it and
            // makes the screen decision itself once creation succeeds.
            addUserDevice()
            return
        }
        
        // IMPORTANT: If permission wizard or data selection is not completed, show respective screen
        if (!permissionWizardCompleted) {
            _uiState.update { 
                it.copy(
                    showProgress = false,
                    showPermissionWizard = true
                ) 
            }
        } else {
            // Check if data selection is completed (for consistency)
            val dataSelectionCompleted = hasCompletedDataSelection()
            Timber.d("EnhancedLoadingVM: Data selection completed: $dataSelectionCompleted")
            
            if (!dataSelectionCompleted) {
                Timber.d("EnhancedLoadingVM: Data selection not completed - showing data selection")
                _uiState.update { 
                    it.copy(
                        showProgress = false,
                        showDataSelectionScreen = true,
                        isCreateNewDevice = true
                    ) 
                }
            } else {
                // All steps completed - proceed with navigation
                onEvent(LoadingEvent.OnUserInfoSuccess(isCreateNewDevice = false))
            }
        }
    }

    /**
     * The hash comes from the repository, computed over the Gson JSON of the response together
     * with hasColdJobs. Failures are only logged, so callers continue even when nothing was
     * cached.
     */
    private suspend fun saveToCache(userInfo: FullUserInfoResponse, hasColdJobs: Boolean, deviceRegistered: Boolean) {
        try {
            val responseJson = gson.toJson(userInfo)
            val hash = cacheRepository.generateResponseHash(responseJson, hasColdJobs)
            
            val cache = UserInfoCache(
                userInfo = userInfo,
                hasColdJobs = hasColdJobs,
                deviceRegistered = deviceRegistered,
                lastResponseHash = hash
            )
            
            cacheRepository.saveUserInfo(cache)
            Timber.d("EnhancedLoadingVM: Saved user info to cache")
            
            // Update cached ads status immediately after cache is saved
            AdsConfig.updateCachedAdsStatus()
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error saving to cache")
        }
    }

    /**
     * Registers this device with the FCM token and handles each value the creation flow emits. On
     * success it marks the cache as registered and runs the same wizard-then-data-selection checks
     * as processUserInfo, but proceeds with isCreateNewDevice = true.
     */
    private fun addUserDevice() {
        viewModelScope.launch {
            try {
                // Check permission wizard status
                val permissionWizardCompleted = shouldShowPermissionWizard().not()
                
                // If fetching the token throws, the catch block below handles it, giving the same
                // cache-or-logout outcome as a failed creation.
                val fcmToken = firebaseService.getFirebaseToken()
                createDeviceUseCase.invoke(fcmToken).collect { resultRequestState ->
                    when (resultRequestState) {
                        is RequestState.Success -> {
                            Timber.d("EnhancedLoadingVM: Device created successfully")
                            
                            // Update cache to reflect device registration
                            updateCacheDeviceRegistration(true)
                            
                            // IMPORTANT: Check if permission wizard is completed
                            if (!permissionWizardCompleted) {
                                Timber.d("EnhancedLoadingVM: Permission wizard not completed - showing wizard")
                                _uiState.update { 
                                    it.copy(
                                        showProgress = false,
                                        showPermissionWizard = true
                                    ) 
                                }
                            } else {
                                // Check if data selection is completed
                                val dataSelectionCompleted = hasCompletedDataSelection()
                                Timber.d("EnhancedLoadingVM: Data selection completed: $dataSelectionCompleted")
                                
                                if (!dataSelectionCompleted) {
                                    Timber.d("EnhancedLoadingVM: Data selection not completed - showing data selection")
                                    _uiState.update { 
                                        it.copy(
                                            showProgress = false,
                                            showDataSelectionScreen = true,
                                            isCreateNewDevice = true
                                        ) 
                                    }
                                } else {
                                    // All steps completed - proceed with navigation
                                    onEvent(LoadingEvent.OnUserInfoSuccess(isCreateNewDevice = true))
                                }
                            }
                        }
                        
                        is RequestState.Error -> {
                            // A creation error with a cache still present proceeds as if the
                            // device had been created. Since processUserInfo caches before calling
                            // this method, logout here needs the cache to have been missing or
                            // unsaved.
                            Timber.e("EnhancedLoadingVM: Error creating device: ${resultRequestState.message}")
                            // Device error during registration - use cache and proceed if present
                            if (cacheRepository.getCachedUserInfo() != null) {
                                onEvent(LoadingEvent.OnUserInfoSuccess(isCreateNewDevice = true))
                            } else {
                                Timber.e("EnhancedLoadingVM: Device creation failed and no cache - initiating graceful logout")
                                performGracefulLogout("An error occurred while registering this device. Please sign in again.")
                            }
                        }
                        
                        else -> {}
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "EnhancedLoadingVM: Exception in addUserDevice")
                // Check if we have cache available before showing error
                val cachedInfo = cacheRepository.getCachedUserInfo()
                if (cachedInfo != null) {
                    Timber.d("EnhancedLoadingVM: Device creation exception but using cached data")
                    // Use cached data and proceed
                    onEvent(LoadingEvent.OnUserInfoSuccess(isCreateNewDevice = true))
                } else {
                    // No cache and device creation failed - perform graceful logout
                    Timber.e("EnhancedLoadingVM: Device creation exception and no cache - initiating graceful logout")
                    performGracefulLogout("An error occurred while registering this device. Please sign in again.")
                }
            }
        }
    }

    /**
     * Fire-and-forget update of this device's build information. Success and failure are only
     * logged, and nothing in the UI state depends on the outcome.
     */
    private fun updateDeviceInfo(deviceId: String) {
        viewModelScope.launch {
            val deviceInfo = deviceManager.getBuildNumber()
            updateDeviceInfoUseCase.invoke(deviceId, deviceInfo).collect { resultRequestState ->
                when (resultRequestState) {
                    is RequestState.Success -> {
                        Timber.d("EnhancedLoadingVM: Device info updated successfully")
                        // Cache already updated when device exists
                    }
                    
                    is RequestState.Error -> {
                        Timber.e("EnhancedLoadingVM: Error updating device info: ${resultRequestState.message}")
                        // Device update error is not critical - continue with success
                    }
                    
                    else -> {}
                }
            }
        }
    }

    /**
     * Changes only the deviceRegistered field of an existing cache entry. With no cache, nothing
     * is written and the ads status is not refreshed.
     */
    private suspend fun updateCacheDeviceRegistration(deviceRegistered: Boolean) {
        try {
            val cache = cacheRepository.getCachedUserInfo()
            if (cache != null) {
                val updatedCache = cache.copy(deviceRegistered = deviceRegistered)
                cacheRepository.saveUserInfo(updatedCache)
                
                // Update cached ads status immediately after cache is updated
                AdsConfig.updateCachedAdsStatus()
            }
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error updating cache device registration")
        }
    }

    /**
     * Three outcomes in order of preference. With a cache, it keeps the loading state and tries
     * one silent refresh. With no cache and attempts left, it backs off. Once attempts are
     * exhausted, it logs out.
     */
    private fun handleUserInfoErrorGracefully() {
        viewModelScope.launch {
            val cachedInfo = cacheRepository.getCachedUserInfo()
            
            if (cachedInfo != null) {
                // Cache exists - continue silently in background
                Timber.d("EnhancedLoadingVM: Using cached data while retrying in background")
                
                // Keep showing loading animation with cached data
                _uiState.update {
                    it.copy(
                        state = LoadingState.Loading,
                        showProgress = false
                    )
                }
                
                // Retry silently in background
                retrySilentlyInBackground()
            } else if (retryAttempts < MAX_RETRY_ATTEMPTS) {
                // No cache - retry with backoff
                retryWithExponentialBackoff()
            } else {
                // All retries exhausted - perform graceful logout
                Timber.e("EnhancedLoadingVM: All retry attempts exhausted - initiating graceful logout")
                performGracefulLogout("Please sign in to continue using the app")
            }
        }
    }

    /**
     * retryAttempts is incremented before the delay, so the first retry waits
     * calculateBackoffDelay(1) = 1000 ms. If that getUserInfo fails without a cache, it logs out
     * directly; further backoff happens only if the UI sends OnUserInfoError again.
     */
    private fun retryWithExponentialBackoff() {
        retryJob?.cancel()
        retryJob = viewModelScope.launch {
            retryAttempts++
            val delay = calculateBackoffDelay(retryAttempts)
            
            Timber.d("EnhancedLoadingVM: Retrying getUserInfo - Attempt $retryAttempts/$MAX_RETRY_ATTEMPTS after ${delay}ms")
            
            _uiState.update {
                it.copy(
                    state = LoadingState.Loading,
                    showProgress = true,
                    isRetrying = true
                )
            }
            
            delay(delay)
            getUserInfo()
        }
    }

    /**
     * attempt is always at least 1 here, because the counter is incremented before this is called.
     * For example, attempt 3 gives 1000 * (1 shl 2) = 4000 ms, and attempt 6 would give 32000,
     * capped to 16000.
     */
    private fun calculateBackoffDelay(attempt: Int): Long {
        // Exponential backoff: 1s, 2s, 4s, 8s, 16s (max)
        val exponentialDelay = INITIAL_RETRY_DELAY * (1 shl (attempt - 1))
        return exponentialDelay.coerceAtMost(MAX_RETRY_DELAY)
    }

    /**
     * A single attempt after 5 seconds. It only rewrites the cache and never touches the UI state.
     * A non-Success response is ignored without any log entry.
     */
    private fun retrySilentlyInBackground() {
        viewModelScope.launch {
            delay(5000) // Wait 5 seconds before retry
            try {
                val response = getUserInfoUseCase.invoke()
                if (response is RequestState.Success) {
                    Timber.d("EnhancedLoadingVM: Background retry successful - updating cache")
                    
                    // Update cache silently without affecting UI
                    val hasColdJobs = getUserColdJobsUseCase.hasUserColdJobs()
                    saveToCache(response.data, hasColdJobs, true) // Assume device registered for background refresh
                }
            } catch (e: Exception) {
                Timber.d("EnhancedLoadingVM: Background retry failed - will retry later")
                // Silent failure - continue using cached data
            }
        }
    }

    /**
     * Critical means one of the listed error types, or an errorCode of 401 or 403 with any type.
     * For example, errorCode 403 with an unlisted type still logs the user out.
     */
    private fun isErrorCritical(errorInfo: ErrorInfo): Boolean {
        return when {
            errorInfo.type in setOf(
                ErrorType.INVALID_EMAIL,
                ErrorType.INVALID_PASSWORD,
                ErrorType.ACCOUNT_DELETED,
                ErrorType.USER_NOT_FOUND,
                ErrorType.INVALID_DEVICE_ID,
                ErrorType.DELETED_DEVICE,
                ErrorType.AUTH_CONFLICT
            ) -> true
            errorInfo.errorCode in setOf(401, 403) -> true
            else -> false
        }
    }

    /**
     * Only the types named here get specific wording. USER_NOT_FOUND, INVALID_DEVICE_ID,
     * AUTH_CONFLICT and errors that are critical only by their 401/403 code all fall through to
     * the generic message.
     */
    private fun handleCriticalError(errorInfo: ErrorInfo) {
        val errorMessage = when (errorInfo.type) {
            ErrorType.ACCOUNT_DELETED -> "Your account has been deleted. Please sign in again"
            ErrorType.DELETED_DEVICE -> "This device has been removed. Please sign in again"
            ErrorType.INVALID_EMAIL,
            ErrorType.INVALID_PASSWORD -> "Session expired. Please sign in again"
            else -> "Please sign in to continue using the app"
        }
        
        performGracefulLogout(errorMessage)
    }

    /**
     * Order matters: show the message, sign out, wait 500 ms, then navigate. If the sign-out
     * throws, the catch replaces the message with NavigateToLogin straight away, so the
     * notification may never be observed.
     */
    private fun performGracefulLogout(message: String) {
        viewModelScope.launch {
            try {
                Timber.d("EnhancedLoadingVM: Starting graceful logout")
                
                // Signal UI to show notification and prepare for navigation
                _navigationEvent.value = NavigationEvent.ShowNotification(message)
                
                // Perform the logout operation
                signOutUseCase.invoke()
                
                // Small delay to ensure notification is visible
                delay(500)
                
                // Signal navigation to login
                _navigationEvent.value = NavigationEvent.NavigateToLogin
                
                Timber.d("EnhancedLoadingVM: Graceful logout completed")
            } catch (e: Exception) {
                Timber.e(e, "EnhancedLoadingVM: Error during graceful logout")
                // Even if logout fails, navigate to login for safety
                _navigationEvent.value = NavigationEvent.NavigateToLogin
            }
        }
    }
    
    /**
     * The UI must call this after handling an event. Otherwise the last event stays in the
     * StateFlow and is delivered again to any new collector, for example after a configuration
     * change.
     */
    fun clearNavigationEvent() {
        _navigationEvent.value = null
    }

    /**
     * A thin inverse of checkAllEssentialPermissions. An error while checking makes that method
     * return false, which here means the wizard is shown.
     */
    private suspend fun shouldShowPermissionWizard(): Boolean {
        // Check if all essential permissions are already granted
        val allPermissionsGranted = checkAllEssentialPermissions()
        
        if (allPermissionsGranted) {
            Timber.d("EnhancedLoadingVM: All essential permissions already granted, skipping wizard")
            return false
        }
        
        // At least one permission is missing, show wizard
        Timber.d("EnhancedLoadingVM: At least one essential permission is missing, showing wizard")
        return true
    }
    
    /**
     * The preference read takes the current stored value through first(), with false as the
     * default. Only when the flag is unset does the uploaded-file count decide: any count above 0
     * counts as completed.
     */
    private suspend fun hasCompletedDataSelection(): Boolean {
        // Check if user has completed data selection or has existing data
        // First check the explicit flag
        if (getPreferenceUseCase.invoke("data_selection_completed", false).first()) {
            Timber.d("EnhancedLoadingVM: Data selection completed flag is set")
            return true
        }
        
        // For existing users, check if they have any uploaded files
        // This indicates they've already gone through data selection before
        val uploadedFileCount = userFileDao.getUploadedFileCount()
        Timber.d("EnhancedLoadingVM: Found $uploadedFileCount uploaded files in database")
        
        if (uploadedFileCount > 0) {
            Timber.d("EnhancedLoadingVM: Existing user detected (has uploaded files) - marking as completed")
            return true
        }
        
        Timber.d("EnhancedLoadingVM: No uploaded files found - new user needs to complete data selection")
        return false
    }
    
    /**
     * All four checks must pass. On older releases a check is treated as granted when its
     * permission does not exist there. For example, on API 29 notifications and exact alarms count
     * as granted, so only battery optimization and READ_EXTERNAL_STORAGE decide. On API 30 and
     * above, all-files access replaces the read permission.
     */
    private suspend fun checkAllEssentialPermissions(): Boolean {
        return try {
            val context = deviceManager.getContext()
            
            // Check each essential permission
            val hasNotifications = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                NotificationPermissionHelper.hasNotificationPermissionReliable(context).also {
                    Timber.d("EnhancedLoadingVM: Notification permission: $it")
                }
            } else true
            
            val hasBatteryOptimization = BatteryOptimizationHelper.isIgnoringBatteryOptimizations(context).also {
                Timber.d("EnhancedLoadingVM: Battery optimization disabled: $it")
            }
            
            val hasExactAlarm = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                AlarmPermissionHelper.canScheduleExactAlarmsReliable(context).also {
                    Timber.d("EnhancedLoadingVM: Exact alarm permission: $it")
                }
            } else true
            
            val hasStoragePermission = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                Environment.isExternalStorageManager().also {
                    Timber.d("EnhancedLoadingVM: Storage permission (All Files Access): $it")
                }
            } else {
                (ContextCompat.checkSelfPermission(
                    context,
                    android.Manifest.permission.READ_EXTERNAL_STORAGE
                ) == PackageManager.PERMISSION_GRANTED).also {
                    Timber.d("EnhancedLoadingVM: Storage permission (READ_EXTERNAL_STORAGE): $it")
                }
            }
            
            val allGranted = hasNotifications && hasBatteryOptimization && hasExactAlarm && hasStoragePermission
            Timber.d("EnhancedLoadingVM: All essential permissions granted: $allGranted")
            allGranted
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error checking permissions, showing wizard to be safe")
            false
        }
    }

    /**
     * Pulls the server's data selections for the current device and mirrors them into the local
     * database. A missing device, a Loading or Idle result, or an exception leaves
     * showDataSelectionScreen as checkLocalDataSelections set it earlier in getUserInfo.
     */
    private suspend fun fetchDataSelections() {
        try {
            Timber.d("EnhancedLoadingVM: Fetching data selections from server")
            
            // Get current device instead of device id
            val currentDevice = getCurrentDeviceUseCase.invoke().first()
            
            // Returns before any network call. The screen flag is not touched in this case.
            if (currentDevice == null) {
                Timber.w("EnhancedLoadingVM: No current device found, skipping DataSelection API call")
                return
            }
            
            // Use the current device's deviceID instead of getting it again
            val deviceId = currentDevice.deviceID.toString()
            
            Timber.d("EnhancedLoadingVM: Using device ID: $deviceId for DataSelection API")

            when (val result = getDataSelectionFromServerUseCase.invoke(deviceId)) {
                is RequestState.Success -> {
                    val dataSelectionList = result.data.data
                    Timber.d("EnhancedLoadingVM: DataSelection/Get API successful, saving ${dataSelectionList?.size ?: 0} data selections")
                    
                    // Log server response details
                    dataSelectionList?.forEach { item ->
                        Timber.d("EnhancedLoadingVM: Server DataSelection - id=${item.id}, folderType=${item.folderType}, isSelected=${item.isSelected()}, onlyFromCamera=${item.getOnlyFromCamera()}")
                    }

                    // A null list and an empty list both mean the server holds no selections, so
                    // the data selection screen is forced whatever the auth-flow flag says.
                    if (dataSelectionList == null) {
                        Timber.d("EnhancedLoadingVM: No data in response or user from auth flow")
                        _uiState.update { it.copy(showDataSelectionScreen = true) }
                        return
                    }

                    if (dataSelectionList.isEmpty()) {
                        Timber.d("EnhancedLoadingVM: No data selections received from server")
                        _uiState.update { it.copy(showDataSelectionScreen = true) }
                        return
                    }

                    // map server response -> entity list
                    val entities = dataSelectionList.map { item ->
                        // increase server id by 1 before saving to local database
                        val localId = (item.id ?: 0) + 1
                        val entity = DataSelectionEntity(
                            id = localId,
                            folderType = item.folderType ?: "",
                            isSelected = item.isSelected(),
                            onlyFromCamera = item.getOnlyFromCamera()
                        )
                        Timber.d("EnhancedLoadingVM: Converting to Entity - id=${entity.id}, folderType=${entity.folderType}, isSelected=${entity.isSelected}, onlyFromCamera=${entity.onlyFromCamera}")
                        entity
                    }

                    // save server data to local database
                    dataSelectionRepository.saveDataSelections(entities)
                    Timber.d("EnhancedLoadingVM: Saved ${entities.size} data selections to local database")
                    
                    // Verify saved data by reading it back
                    val savedData = dataSelectionRepository.getDataSelectionsFromDatabase().first()
                    Timber.d("EnhancedLoadingVM: Verification - Found ${savedData.size} data selections in database after save")
                    savedData.forEach { item ->
                        Timber.d("EnhancedLoadingVM: DB DataSelection - id=${item.id}, folderType=${item.folderType}, isSelected=${item.isSelected}, onlyFromCamera=${item.onlyFromCamera}")
                    }

                    // Check if user came from auth flow
                    if (_uiState.value.isFromAuthFlow) {
                        Timber.d("EnhancedLoadingVM: User completed login/signup - forcing data selection screen despite server data")
                        _uiState.update { it.copy(showDataSelectionScreen = true) }
                    } else {
                        // User is from normal app flow - respect server data
                        Timber.d("EnhancedLoadingVM: User NOT from auth flow - server has ${dataSelectionList.size} data selections, going to Home")
                        _uiState.update { it.copy(showDataSelectionScreen = false) }
                    }
                }
                
                is RequestState.Error -> {
                    Timber.w("EnhancedLoadingVM: DataSelection/Get API failed: ${result.message}")
                    
                    // If user is from auth flow, still show data selection screen even if API fails
                    if (_uiState.value.isFromAuthFlow) {
                        Timber.d("EnhancedLoadingVM: API error but user completed login/signup - showing data selection screen")
                        _uiState.update { it.copy(showDataSelectionScreen = true) }
                    } else {
                        // use local database fallback for non-auth users
                        Timber.d("EnhancedLoadingVM: API error for non-auth user - checking local data selections")
                        // On an API error for a non-auth user, the decision falls back to whether
                        // the local database holds any selections.
                        checkLocalDataSelections()
                    }
                }
                
                is RequestState.Loading -> {
                    Timber.d("EnhancedLoadingVM: DataSelection/Get API in loading state")
                }

                RequestState.Idle -> {
                    Timber.d("EnhancedLoadingVM: DataSelection/Get API in idle state")
                }
            }
        } catch (e: Exception) {
            Timber.w(e, "EnhancedLoadingVM: Exception calling DataSelection/Get API")
            // exception - don't show data selection, just continue normally
        }
    }
    
    /**
     * Auth-flow users always get the selection screen. Otherwise, the local variable hasColdJobs
     * here is true exactly when the local selection list is empty, and that value becomes
     * showDataSelectionScreen. Any error also shows the screen.
     */
    private suspend fun checkLocalDataSelections() {
        try {
            // If user came from auth flow, force screen regardless of local data
            if (_uiState.value.isFromAuthFlow) {
                Timber.d("EnhancedLoadingVM: User from auth flow - forcing data selection screen regardless of local data")
                _uiState.update { it.copy(showDataSelectionScreen = true) }
                return
            }
            
            val dataSelections = dataSelectionRepository.getDataSelectionsFromDatabase().first()
            val hasColdJobs = dataSelections.isEmpty()

            Timber.d("EnhancedLoadingVM: Found ${dataSelections.size} data selections in local database")
            _uiState.update { it.copy(showDataSelectionScreen = hasColdJobs) }
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error checking local data selections")
            // local check error - show data selection screen
            _uiState.update { it.copy(showDataSelectionScreen = true) }
        }
    }
    
    /**
     * Warms the product and billing data while user info loads. It never throws to getUserInfo,
     * because every failure is caught and logged, so billing problems cannot block the loading
     * flow.
     */
    private suspend fun preloadBillingProducts() {
        try {
            Timber.d("EnhancedLoadingVM: Pre-loading billing products for trial offer availability")
            
            // Always check cache first - it will return valid/expired status
            val shouldRefresh = try {
                // An error while checking the cache is treated as expired, so the full server and
                // Play Store load runs instead.
                storeCacheManager.shouldRefreshProducts()
            } catch (e: Exception) {
                Timber.e(e, "EnhancedLoadingVM: Error checking cache validity")
                true // Force refresh on error
            }
            
            if (!shouldRefresh) {
                Timber.d("EnhancedLoadingVM: Using cached products - cache is still valid")
                
                // Query billing for cached product IDs to restore trial offer info
                val cachedProducts = storeCacheManager.getCachedProducts()
                if (cachedProducts != null) {
                    // Ids from both tiers are merged, with nulls and empty strings dropped and
                    // duplicates removed by the set. For example, monthly ids [a, null, ""] and
                    // yearly ids [a] give {a}.
                    val allProductIds = (cachedProducts.monthlyProducts + cachedProducts.yearlyProducts)
                        .mapNotNull { it.id }
                        .filter { it.isNotEmpty() }.toSet()
                    
                    if (allProductIds.isNotEmpty()) {
                        // Query Google Play to refresh trial offer availability (not for purchase)
                        billingManager.queryProducts(allProductIds)
                        Timber.d("EnhancedLoadingVM: Queried billing for cached product IDs: $allProductIds")
                    }
                }
                return
            }
            
            // Cache is expired or missing - fetch from server and Play Store
            Timber.d("EnhancedLoadingVM: No cached products or cache expired - fetching from server and Play Store")
            
            // Load complete products with billing info
            val storeDataState = storeDataCoordinator.loadCompleteProducts()
            
            when (storeDataState) {
                is StoreDataState.Ready -> {
                    Timber.d("EnhancedLoadingVM: Successfully loaded and cached ${storeDataState.monthlyProducts.size + storeDataState.yearlyProducts.size} products with billing info")
                    
                    // Log trial offer availability
                    val monthlyProductIds = storeDataState.monthlyProducts.map { it.id }
                    val yearlyProductIds = storeDataState.yearlyProducts.map { it.id }
                    Timber.d("EnhancedLoadingVM: Monthly products: $monthlyProductIds")
                    Timber.d("EnhancedLoadingVM: Yearly products: $yearlyProductIds")
                    val trialAvailable = storeDataState.monthlyProducts.any { it.hasIntroductoryOffer } ||
                               storeDataState.yearlyProducts.any { it.hasIntroductoryOffer }
                    Timber.d("EnhancedLoadingVM: Trial offer available: $trialAvailable")
                }
                is StoreDataState.Loading -> {
                    Timber.d("EnhancedLoadingVM: Store data still loading...")
                }
                is StoreDataState.Error -> {
                    Timber.e("EnhancedLoadingVM: Error loading store data: ${storeDataState.message}")
                }
            }
            
        } catch (e: Exception) {
            Timber.e(e, "EnhancedLoadingVM: Error pre-loading billing products - trial offer may not be available")
            // Don't propagate the error
        }
    }

    /**
     * Both jobs are launched in viewModelScope, which is cancelled when the ViewModel is cleared
     * anyway. These explicit cancels stop polling and pending retries as the first step of
     * clearing.
     */
    override fun onCleared() {
        super.onCleared()
        connectivityCheckJob?.cancel()
        retryJob?.cancel()
    }
}
