/*
 * Keeps a cached copy of the user's server profile in step with the server, in the background, and
 * reports what changed. startBackgroundSync fetches user info and cold-job status at the same time
 * and hashes them. Only when the hash differs from the cached one does it reconcile this device's
 * registration, save a new cache and compare the old and new user data. Results go out through
 * syncEvents, with deauthorizations also sent to LogoutEventBus. syncState stays true while a run
 * is in progress. A force-resync flag on the active device wipes local data and queues a fresh
 * file sync.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.OneTimeWorkRequest
import androidx.work.WorkManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.domain.repository.AlbumRepository
import com.obrono.gcloudbackup.domain.repository.FileRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.albums.AlbumsUseCase
import com.obrono.gcloudbackup.domain.usecase.database.ClearDatabaseUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.CreateDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase
import com.obrono.gcloudbackup.domain.usecase.files.GetUserColdJobsUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.LogoutEventBus
import com.obrono.gcloudbackup.worker.SyncFilesWorker
import com.google.gson.Gson
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlin.jvm.internal.Ref
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.async
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.SharedFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asSharedFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Hilt supplies every dependency. The application context is only used to reach WorkManager, so it
 * does not tie the ViewModel to an activity.
 */
@HiltViewModel
class HomeBackgroundSyncViewModel @Inject constructor(
    internal val getUserInfoUseCase: GetUserInfoUseCase,
    internal val getUserColdJobsUseCase: GetUserColdJobsUseCase,
    private val albumsUseCase: AlbumsUseCase,
    private val createDeviceUseCase: CreateDeviceUseCase,
    private val updateDeviceInfoUseCase: UpdateDeviceInfoUseCase,
    private val cacheRepository: UserInfoCacheRepository,
    private val deviceManager: DeviceManager,
    private val firebaseService: FirebaseService,
    private val logoutEventBus: LogoutEventBus,
    private val gson: Gson,
    private val clearDatabaseUseCase: ClearDatabaseUseCase,
    private val fileRepository: FileRepository,
    private val albumRepository: AlbumRepository,
    internal val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val userDataRepository: UserDataRepository,
    @param:ApplicationContext private val context: Context
) : ViewModel() {

    companion object {
        private const val TAG = "BackgroundSync"
    }

    /**
     * True from the start of startBackgroundSync until its coroutine's finally block, including
     * early returns and failures.
     */
    private val _syncState = MutableStateFlow(false)
    val syncState: StateFlow<Boolean> = _syncState.asStateFlow()

    /**
     * Created with no replay or buffer, so an event emitted while nobody collects is dropped. The
     * sync started in init can emit before a screen subscribes.
     */
    private val _syncEvents = MutableSharedFlow<BackgroundSyncEvent>()
    val syncEvents: SharedFlow<BackgroundSyncEvent> = _syncEvents.asSharedFlow()

    /**
     * Every new ViewModel instance syncs once right away, without waiting for a caller.
     */
    init {
        startBackgroundSync()
    }

    /**
     * Can be called directly, with no guard against a run already in progress. forceSync is the
     * guarded entry point.
     */
    fun startBackgroundSync() {
        _syncState.value = true
        viewModelScope.launch(Dispatchers.IO) {
            try {
                Timber.d("$TAG: Starting background sync")

                // Read before the fetch so that handleCriticalChanges later compares the server
                // data against this pre-sync snapshot, not the cache saved below.
                val cachedInfo = cacheRepository.getCachedUserInfo()

                // Both requests run at the same time on the IO dispatcher, and both are awaited
                // before any decision is made.
                val userInfoDeferred = async {
                    fetchUserInfo()
                }
                val coldJobsDeferred = async {
                    hasUserColdJobs()
                }

                val userInfoResult = userInfoDeferred.await()
                val coldJobs = coldJobsDeferred.await()

                if (userInfoResult is RequestState.Success) {
                    val newUserInfo = userInfoResult.data
                    val responseJson = gson.toJson(newUserInfo)
                    // The hash covers the serialized response and the cold-jobs flag. A change in
                    // either one alone counts as new data.
                    val newHash = cacheRepository.generateResponseHash(responseJson, coldJobs)

                    // An identical hash skips device handling, the cache write and change events.
                    // With no cache yet, the code always falls through.
                    if (cachedInfo != null && cachedInfo.lastResponseHash == newHash) {
                        Timber.d("$TAG: Data unchanged, skipping cache update")
                        return@launch
                    }

                    Timber.d("$TAG: Data changed, updating cache")

                    // Runs before the cache is built because its result becomes the
                    // deviceRegistered field. It may also log the user out or start a force
                    // resync.
                    val deviceRegistered = handleDeviceOperations(newUserInfo)

                    val newCachedInfo = UserInfoCache(
                        userInfo = newUserInfo,
                        hasColdJobs = coldJobs,
                        deviceRegistered = deviceRegistered,
                        lastResponseHash = newHash
                    )
                    // Saved before the ad status refresh and the change checks, which read from
                    // the cache.
                    cacheRepository.saveUserInfo(newCachedInfo)

                    AdsConfig.updateCachedAdsStatus()

                    // Receives the snapshot read at the start, so a first sync compares against
                    // null.
                    handleCriticalChanges(newUserInfo, cachedInfo)

                } else if (userInfoResult is RequestState.Error) {
                    Timber.e("$TAG: Error fetching user info: ${userInfoResult.message}")
                    // A failed fetch is only reported when there is no cached data to fall back
                    // on. Otherwise it is logged and the old cache stays.
                    if (cachedInfo == null) {
                        _syncEvents.emit(BackgroundSyncEvent.SyncError(userInfoResult.message ?: "Failed to sync user data"))
                    }
                }

            } catch (e: Exception) {
                // Any exception, including from device handling or the cache, is reported whether
                // or not a cache exists.
                Timber.e(e, "$TAG: Background sync failed")
                _syncEvents.emit(BackgroundSyncEvent.SyncError("Background sync failed: ${e.message}"))
            } finally {
                _syncState.value = false
            }
        }
    }

    /**
     * Returns whether this device ends up registered. Every exception inside gives false instead
     * of failing the whole sync.
     */
    private suspend fun handleDeviceOperations(userInfo: FullUserInfoResponse): Boolean {
        return try {
            val machines = userInfo.data?.machines ?: emptyList()
            Timber.d("$TAG: handleDeviceOperations - machines count: ${machines.size}")

            // A missing, non-numeric or unreadable stored id becomes null, which switches matching
            // to the android id.
            val storedDeviceId = try {
                getPreferenceUseCase("settings_device_id", "").first().toIntOrNull()
            } catch (e: Exception) {
                null
            }

            Timber.d("$TAG: storedDeviceId: $storedDeviceId")

            // Looks the device up first regardless of status, so that a known device with any
            // status other than 0 can be caught below.
            val currentDevice = if (storedDeviceId != null) {
                machines.find { it?.deviceID == storedDeviceId }
            } else {
                val androidId = deviceManager.getDeviceId()
                Timber.d("$TAG: No stored deviceId, using androidId: $androidId")
                machines.find { it?.imei == androidId || it?.sn == androidId }
            }

            val deviceFound = currentDevice != null
            val deviceIdFound = currentDevice?.deviceID
            val deviceStatus = currentDevice?.status
            Timber.d("$TAG: currentDevice found: $deviceFound, deviceID: $deviceIdFound, status: $deviceStatus")

            // Example: a stored id of 7 matching a machine with status 2 emits DeviceDeauthorized,
            // requests a logout and returns false. No device id is saved and no device info is
            // updated.
            if (currentDevice != null && currentDevice.status != 0) {
                Timber.w("$TAG: Device has non-active status (${currentDevice.status}) - forcing logout")
                _syncEvents.emit(BackgroundSyncEvent.DeviceDeauthorized)
                logoutEventBus.emitLogout()
                return false
            }

            // Same lookup rules as above, but it only accepts status 0 or 2.
            val activeDevice = if (storedDeviceId != null) {
                machines.find { it?.deviceID == storedDeviceId && it.status in listOf(0, 2) }
            } else {
                val androidId = deviceManager.getDeviceId()
                machines.find { it?.status in listOf(0, 2) && (it?.imei == androidId || it?.sn == androidId) }
            }

            // Runs before the device id is stored, and only for a device that passed the active
            // filter.
            if (activeDevice?.flags?.forceResync == true) {
                handleForceResync(activeDevice.deviceID, machines)
            }

            // Storing the id makes later syncs match by id instead of by android id.
            if (activeDevice != null) {
                activeDevice.deviceID?.let { deviceId ->
                    setPreferenceUseCase("settings_device_id", deviceId.toString())
                    updateDeviceInfo(deviceId.toString())
                }
                // True even when deviceID is null or the info update fails, since updateDeviceInfo
                // swallows its own errors.
                true
            } else if (machines.isNotEmpty()) {
                false
            } else {
                // A new device is only created when the account has no machines at all. A
                // non-empty list with no match returns false instead.
                createDevice()
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error handling device operations")
            false
        }
    }

    /**
     * Errors are logged and not rethrown, so a failed update never changes the registration
     * result.
     */
    private suspend fun updateDeviceInfo(deviceId: String) {
        try {
            val buildNumber = deviceManager.getBuildNumber()
            updateDeviceInfoUseCase(deviceId, buildNumber)
                .collect(DeviceInfoUpdateCollector)
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error updating device info")
        }
    }

    /**
     * Returns false when the token fetch or the flow throws.
     */
    private suspend fun createDevice(): Boolean {
        return try {
            val firebaseToken = firebaseService.getFirebaseToken()
            // A mutable box that the collector can write to, so the result is still readable after
            // collect returns.
            val deviceCreated = Ref.BooleanRef()
            // The flag is set once a device id has been stored. If the flow emits nothing, the
            // result stays false.
            createDeviceUseCase(firebaseToken)
                .collect(CreateDeviceCollector(this, deviceCreated))
            deviceCreated.element
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error creating device")
            false
        }
    }

    /**
     * The checks run in a fixed order. Expiry and deactivation return early, which suppresses the
     * plan, email, storage and device events for that run.
     */
    private suspend fun handleCriticalChanges(
        newUserInfo: FullUserInfoResponse,
        oldCache: UserInfoCache?
    ) {
        val newUser = newUserInfo.data?.user
        val oldUser = oldCache?.userInfo?.data?.user

        // Fires only when the old value was explicitly false. A missing old cache or a missing
        // flag never triggers it. It emits an event but does not call LogoutEventBus.
        if (newUser?.isAccountExpired == true && oldUser?.isAccountExpired == false) {
            Timber.w("$TAG: Account expired - forcing logout")
            _syncEvents.emit(BackgroundSyncEvent.AccountExpired)
            return
        }

        // Example: old status 1 and new status 0 force a logout. An old status of null, as on a
        // first sync, does not.
        if (newUser?.userStatus == 0 && oldUser?.userStatus != null && oldUser.userStatus != 0) {
            Timber.w("$TAG: Account deactivated - forcing logout")
            _syncEvents.emit(BackgroundSyncEvent.DeviceDeauthorized)
            logoutEventBus.emitLogout()
            return
        }

        // With no old cache, the old plan id is null, so any non-null new plan id emits
        // PlanChanged.
        if (newUser?.plan?.planId != oldUser?.plan?.planId) {
            Timber.d("$TAG: Plan changed from ${oldUser?.plan?.planName} to ${newUser?.plan?.planName}")
            _syncEvents.emit(BackgroundSyncEvent.PlanChanged(newUser?.plan))
        }

        // Compares the first non-empty email on each side. A new value that is null or empty never
        // emits, even if the old one differed.
        val newEmail = newUser?.getFirstNonEmptyEmail()
        val oldEmail = oldUser?.getFirstNonEmptyEmail()
        if (newEmail != oldEmail && !newEmail.isNullOrEmpty()) {
            Timber.d("$TAG: Email changed from $oldEmail to $newEmail")
            _syncEvents.emit(BackgroundSyncEvent.EmailChanged(newEmail))
        }

        // Either the capacity or the used space differing emits one event carrying both new
        // values.
        if (newUser?.totalCapacity != oldUser?.totalCapacity ||
            newUser?.usedSpace != oldUser?.usedSpace
        ) {
            Timber.d("$TAG: Storage updated - Capacity: ${newUser?.totalCapacity}, Used: ${newUser?.usedSpace}")
            _syncEvents.emit(BackgroundSyncEvent.StorageUpdated(
                totalCapacity = newUser?.totalCapacity,
                usedSpace = newUser?.usedSpace
            ))
        }

        // Matching here uses the stored device id, falling back to the android id against imei or sn.
        if (oldCache?.deviceRegistered == true) {
            val currentDeviceId = deviceManager.getDeviceId()
            val storedDeviceId = try {
                getPreferenceUseCase("settings_device_id", "").first().toIntOrNull()
            } catch (e: Exception) {
                null
            }
            // A null machines list counts as not active.
            val isDeviceStillActive = newUserInfo.data?.machines?.any {
                it?.status in listOf(0, 2) && (if (storedDeviceId != null) it?.deviceID == storedDeviceId else (it?.imei == currentDeviceId || it?.sn == currentDeviceId))
            } ?: false

            if (!isDeviceStillActive) {
                Timber.w("$TAG: Device removed from server - requiring re-registration")
                _syncEvents.emit(BackgroundSyncEvent.DeviceDeauthorized)

                // Re-reads the cache just saved by startBackgroundSync and flips only
                // deviceRegistered, then refreshes the ad status from it.
                cacheRepository.getCachedUserInfo()?.let { currentCache ->
                    val updatedCache = currentCache.copy(deviceRegistered = false)
                    cacheRepository.saveUserInfo(updatedCache)
                }
                AdsConfig.updateCachedAdsStatus()
            }
        }
    }

    /**
     * compareAndSet makes this a no-op while a run is in progress. Otherwise it claims the flag
     * before launching.
     */
    fun forceSync() {
        if (_syncState.compareAndSet(false, true)) {
            startBackgroundSync()
        }
    }

    /**
     * Preparation steps run in order and are not rolled back. An exception part way through leaves
     * the earlier steps applied.
     */
    private suspend fun handleForceResync(deviceId: Int?, machines: List<FullUserInfoResponse.Data.Machine?>) {
        if (deviceId == null) {
            Timber.e("ForceResync: Device ID is null, cannot handle force resync")
            return
        }

        try {
            _syncEvents.emit(BackgroundSyncEvent.ForceResyncStarted)

            // The database is cleared first, so the device list must be written again afterwards.
            clearDatabaseUseCase()

            val androidId = deviceManager.getDeviceId()
            // Null machine entries are dropped before saving.
            userDataRepository.saveDevicesToLocalDb(machines.filterNotNull(), androidId)

            fileRepository.resetSyncState()
            fileRepository.resetByIdMarker()
            albumRepository.clearLocalAlbums()

            setPreferenceUseCase("files_changes_next_marker", "")

            // A failure to clear the flag on the server is only logged. The local reset and the
            // worker still go ahead.
            userDataRepository.removeForceResync(deviceId).let { result ->
                when (result) {
                    is RequestState.Success -> Unit
                    is RequestState.Error -> Timber.e("ForceResync: Failed to reset flag on server: ${result.message}")
                    else -> Timber.w("ForceResync: Unexpected state when resetting flag")
                }
            }

            // Queued last so that it starts after the markers, albums and change marker have been
            // reset.
            val workRequest = OneTimeWorkRequest.Builder(SyncFilesWorker::class.java).build()
            WorkManager.getInstance(context).enqueue(workRequest)

        } catch (e: Exception) {
            // Errors are logged only. No event signals that the resync failed.
            Timber.e(e, "ForceResync: Error during force resync preparation")
        }
    }
}
