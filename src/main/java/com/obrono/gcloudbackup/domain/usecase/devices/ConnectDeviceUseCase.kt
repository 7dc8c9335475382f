/*
 * Passes a device ID straight to the devices repository's connect call and returns its flow of
 * request states, carrying the raw response body unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody

class ConnectDeviceUseCase @Inject constructor(
    private val devicesRepository: DevicesRepository
) {
    suspend operator fun invoke(deviceID: Int): Flow<RequestState<ResponseBody>> =
        devicesRepository.connectDevice(deviceID)
}
