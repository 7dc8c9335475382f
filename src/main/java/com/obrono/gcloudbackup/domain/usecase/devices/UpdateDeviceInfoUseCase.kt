/*
 * Builds a device-info update request from the given device ID and build number, a Firebase token
 * and a nickname. It then hands the request to the devices repository and returns the repository's
 * flow of request states. Any failure while building the request or calling the repository is
 * logged and rethrown.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.data.remote.dto.UpdateDeviceInfoRequestBody
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import com.obrono.gcloudbackup.util.DeviceManager
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody
import timber.log.Timber

class UpdateDeviceInfoUseCase @Inject constructor(
    private val devicesRepository: DevicesRepository,
    private val firebaseService: FirebaseService,
    private val deviceManager: DeviceManager,
) {
    suspend operator fun invoke(deviceID : String?, buildNumber : String?, nickname : String? = null): Flow<RequestState<ResponseBody>> {
        return try {
            Timber.d("Updating device info for device: $deviceID")
            val firebaseToken = firebaseService.getFirebaseToken()
            // A null nickname falls back to the device manager's name; any non-null value, even a
            // blank one, is kept.
            val deviceNickName = nickname ?: deviceManager.getDeviceName()
            val updateDeviceInfoRequestBody = UpdateDeviceInfoRequestBody(
                buildNumber = buildNumber,
                deviceID = deviceID,
                firebaseToken = firebaseToken,
                nickname = deviceNickName
            )
            devicesRepository.updateDeviceInfo(updateDeviceInfoRequestBody)
        } catch (e: Exception) {
            Timber.e(e, "Error updating device info for device: $deviceID")
            throw e
        }

    }
}
