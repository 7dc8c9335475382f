/*
 * Signs a device out through DevicesRepository and reduces the outcome to a Boolean. The
 * no-argument invoke looks up the current device in UserDevicesDao and signs out its ID. The Int
 * overload signs out the given ID without touching the database. Both take only the first value
 * the repository's Flow emits, treat only Success as true, and turn Error, Loading, Idle or any
 * thrown Exception into false, logging each case through Timber.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Use case for signing out a device from the API
 * 
 * DEBUG: This class should only be injected in SettingsViewModel and AccountErrorOverlayViewModel
 */
class SignOutAPIDeviceUseCase @Inject constructor(
    private val devicesRepository: DevicesRepository,
    private val userDevicesDao: UserDevicesDao
) {

    suspend operator fun invoke(): Boolean {
        return try {
            Timber.d("SignOutDeviceUseCase: Starting device signout process")
            
            // Get current device ID from database
            val currentDevice = userDevicesDao.getCurrentDevice()
            // When no current device is stored, the method returns false before any API call is
            // made.
            if (currentDevice == null) {
                Timber.w("SignOutDeviceUseCase: No current device found in database")
                return false
            }
            
            val deviceId = currentDevice.deviceID
            Timber.d("SignOutDeviceUseCase: Signing out device with ID: $deviceId")
            
            // Call API to sign out device
            val result = devicesRepository.signOutDevice(deviceId).first()
            
            // first() suspends until the Flow emits once and then stops collecting. So if the
            // repository emits Loading before its final result, the Loading branch returns false
            // even if Success would have followed.
            when (result) {
                is com.obrono.gcloudbackup.application.RequestState.Success -> {
                    Timber.d("SignOutDeviceUseCase: Device signout successful")
                    true
                }
                is com.obrono.gcloudbackup.application.RequestState.Error -> {
                    Timber.e("SignOutDeviceUseCase: Device signout failed ")
                    false
                }
                is com.obrono.gcloudbackup.application.RequestState.Loading -> {
                    Timber.w("SignOutDeviceUseCase: Unexpected loading state")
                    false
                }
                is com.obrono.gcloudbackup.application.RequestState.Idle -> {
                    Timber.w("SignOutDeviceUseCase: Unexpected idle state")
                    false
                }
            }
        } catch (e: Exception) {
            // This catches failures from the DAO lookup and the repository call. It also catches
            // the NoSuchElementException that first() throws when the Flow completes without
            // emitting.
            Timber.e(e, "SignOutDeviceUseCase: Error during device signout")
            false
        }
    }
    
    /**
     * Sign out a specific device by ID
     */
    suspend operator fun invoke(deviceId: Int): Boolean {
        // The outcomes are mapped as in the no-argument invoke, but the ID comes from the caller.
        // No current-device check is made, and any Int is sent to the repository.
        return try {
            Timber.d("SignOutDeviceUseCase: Signing out specific device with ID: $deviceId")
            
            // Call API to sign out specific device
            val result = devicesRepository.signOutDevice(deviceId).first()
            
            when (result) {
                is com.obrono.gcloudbackup.application.RequestState.Success -> {
                    Timber.d("SignOutDeviceUseCase: Device signout successful")
                    true
                }
                is com.obrono.gcloudbackup.application.RequestState.Error -> {
                    Timber.e("SignOutDeviceUseCase: Device signout failed ")
                    false
                }
                is com.obrono.gcloudbackup.application.RequestState.Loading -> {
                    Timber.w("SignOutDeviceUseCase: Unexpected loading state")
                    false
                }
                is com.obrono.gcloudbackup.application.RequestState.Idle -> {
                    Timber.w("SignOutDeviceUseCase: Unexpected idle state")
                    false
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "SignOutDeviceUseCase: Error during device signout")
            false
        }
    }
    
    /**
     * DEBUG_TAG is used only by the init block's android.util.Log calls; the other log lines go
     * through Timber without it.
     */
    companion object {
        // DEBUG: Tag for easy log filtering
        private const val DEBUG_TAG = "SIGNOUT_API_DEVICE_DEBUG"
    }
    
    /**
     * The init block runs on every construction, so these lines are logged once per instance the
     * injector creates.
     */
    init {
        // DEBUG: Log when this class is instantiated
        android.util.Log.d(DEBUG_TAG, "SignOutAPIDeviceUseCase instance created")
        // Logs the runtime class names of the injected dependencies, which shows which concrete
        // implementations were supplied for these types.
        android.util.Log.d(DEBUG_TAG, "Constructor parameters: devicesRepository=${devicesRepository.javaClass.simpleName}, userDevicesDao=${userDevicesDao.javaClass.simpleName}")
        android.util.Log.d(DEBUG_TAG, "This class should only be injected in SettingsViewModel and AccountErrorOverlayViewModel")
        Timber.d("$DEBUG_TAG: SignOutAPIDeviceUseCase instance created successfully")
    }
}
