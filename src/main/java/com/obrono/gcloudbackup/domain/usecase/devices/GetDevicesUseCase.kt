/*
 * Fetches the user's info from the API, reads the current device from the local database, and
 * turns the API's machine list into UiDevice items, flagging the one whose deviceID matches. The
 * API call's state is passed on as a RequestState, and any Exception thrown by either call becomes
 * an Error.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import javax.inject.Inject

class GetDevicesUseCase @Inject constructor(
    private val userDataRepository: UserDataRepository,
    private val userDevicesDao: UserDevicesDao
) {
    suspend operator fun invoke(): RequestState<List<UiDevice>> {
        return try {
            // Get user info from API
            val apiResponse = userDataRepository.getUserInfo()
            
            // Get current device info from database
            val currentDevice = userDevicesDao.getCurrentDevice()
            val currentDeviceId = currentDevice?.deviceID
            
            when (apiResponse) {
                is RequestState.Success -> {
                    val machines = apiResponse.data.data?.machines
                    
                    // A null machines list gives Success with an empty list, not an Error. For
                    // example, machines with IDs 3 and 7 and a stored current ID of 7 give two
                    // items, and only the second is flagged.
                    val uiDevices = machines?.map { machine ->
                        UiDevice(
                            device = machine,
                            isCurrentDevice = machine?.deviceID == currentDeviceId
                        )
                    } ?: emptyList()
                    
                    RequestState.Success(uiDevices)
                }
                is RequestState.Error -> {
                    RequestState.Error(apiResponse.message)
                }
                is RequestState.Loading -> {
                    RequestState.Loading
                }

                is RequestState.Idle -> {
                    TODO()
                }
            }
        } catch (e: Exception) {
            RequestState.Error(e.message ?: "Failed to get devices")
        }
    }
}
