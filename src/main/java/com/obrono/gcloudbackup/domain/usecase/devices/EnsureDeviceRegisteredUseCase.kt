/*
 * Resolves the local device ID, registering the device on the server only when no usable record
 * exists. The DAO is checked first, then all user info is fetched and the DAO is checked again, in
 * case that fetch stored this device locally. Only if it is still missing does the code get a
 * Firebase token, call createDevice and read the DAO a third time for the new ID. Repository
 * exceptions and RequestState.Error results both become DeviceVerificationResult.Error with a
 * message, so callers branch on the result type.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.repository.UserInfoType
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.util.DeviceManager

import javax.inject.Inject

import kotlinx.coroutines.flow.first

import timber.log.Timber

class EnsureDeviceRegisteredUseCase @Inject constructor(
    private val userDevicesDao: UserDevicesDao,
    private val userDataRepository: UserDataRepository,
    private val devicesRepository: DevicesRepository,
    private val deviceManager: DeviceManager,
    private val firebaseService: FirebaseService
) {

    suspend operator fun invoke(): DeviceVerificationResult {
        Timber.d("EnsureDeviceRegistered: Starting device verification")

        var device = userDevicesDao.getCurrentDevice()
        // A record whose deviceID is zero or negative counts as unregistered; the same test is
        // repeated after each later step.
        if (device != null && device.deviceID > 0) {
            Timber.d("EnsureDeviceRegistered: Found existing device in DB with ID: ${device.deviceID}")
            return DeviceVerificationResult.Success(device.deviceID)
        }

        Timber.d("EnsureDeviceRegistered: No device found in DB, fetching user info from server")
        // Returning from inside the catch exits invoke at once, so userInfoState is only ever
        // bound to a returned state.
        val userInfoState = try {
            userDataRepository.getUserInfo(UserInfoType.ALL, null)
        } catch (e: Exception) {
            Timber.e(e, "EnsureDeviceRegistered: Failed to fetch user info")
            return DeviceVerificationResult.Error("Failed to fetch user info: ${e.message}")
        }

        // Success falls through to registration only when the recheck still finds no device; any
        // state other than Success or Error is reported as an unexpected error.
        when (userInfoState) {
            is RequestState.Success -> {
                Timber.d("EnsureDeviceRegistered: User info fetched successfully, checking for device")

                // The DAO is read again because the user info fetch may have stored this device,
                // which avoids creating a duplicate on the server.
                device = userDevicesDao.getCurrentDevice()
                if (device != null && device.deviceID > 0) {
                    Timber.d("EnsureDeviceRegistered: Found device after sync with ID: ${device.deviceID}")
                    return DeviceVerificationResult.Success(device.deviceID)
                }

                Timber.d("EnsureDeviceRegistered: Device not found in server machines, creating new device")
            }
            is RequestState.Error -> {
                Timber.e("EnsureDeviceRegistered: Failed to fetch user info: ${userInfoState.message}")
                return DeviceVerificationResult.Error("Failed to fetch user info: ${userInfoState.message}")
            }
            else -> {
                Timber.e("EnsureDeviceRegistered: Unexpected state from getUserInfo")
                return DeviceVerificationResult.Error("Unexpected error fetching user info")
            }
        }

        // A token failure is logged but does not stop registration; the catch supplies the string
        // used instead.
        val firebaseToken = try {
            firebaseService.getFirebaseToken()
        } catch (e: Exception) {
            Timber.e(e, "EnsureDeviceRegistered: Failed to get Firebase token")
            "dummy_token" // Use dummy token if Firebase not available
        }

        val createDeviceState = try {
            // first() takes only the first state the flow emits; if that is neither Success nor
            // Error, the else branch below reports it.
            devicesRepository.createDevice(firebaseToken).first()
        } catch (e: Exception) {
            Timber.e(e, "EnsureDeviceRegistered: Failed to create device")
            return DeviceVerificationResult.Error("Failed to create device: ${e.message}")
        }

        when (createDeviceState) {
            is RequestState.Success -> {
                Timber.d("EnsureDeviceRegistered: Device created successfully")

                // Success alone is not taken as proof; the ID comes from the DAO, so createDevice
                // must have saved the device locally before emitting Success, or an error is
                // returned.
                device = userDevicesDao.getCurrentDevice()
                if (device != null && device.deviceID > 0) {
                    Timber.d("EnsureDeviceRegistered: Device verified and saved with ID: ${device.deviceID}")
                    return DeviceVerificationResult.Success(device.deviceID)
                } else {
                    Timber.e("EnsureDeviceRegistered: Device was created but not found in database")
                    return DeviceVerificationResult.Error("Device was created but not saved to local database")
                }
            }
            is RequestState.Error -> {
                Timber.e("EnsureDeviceRegistered: Failed to create device: ${createDeviceState.message}")
                return DeviceVerificationResult.Error("Failed to create device: ${createDeviceState.message}")
            }
            else -> {
                Timber.e("EnsureDeviceRegistered: Unexpected state from createDevice")
                return DeviceVerificationResult.Error("Unexpected error creating device")
            }
        }
    }
}
