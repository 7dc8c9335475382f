/*
 * Registers a device by handing the given Firebase token to the devices repository. It returns
 * that repository's flow of request states for the create-device response without altering it.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class CreateDeviceUseCase @Inject constructor(
    private val devicesRepository: DevicesRepository
) {
    suspend operator fun invoke(firebaseToken: String): Flow<RequestState<CreateDeviceResponse>> =
        devicesRepository.createDevice(firebaseToken)
}
