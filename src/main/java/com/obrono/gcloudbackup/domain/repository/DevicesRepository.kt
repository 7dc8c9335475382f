/*
 * Declares server device calls: creating a device from a Firebase token; connecting, disconnecting
 * or signing out by integer ID; and updating info from a request body. Every call returns a Flow
 * of RequestState.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse
import com.obrono.gcloudbackup.data.remote.dto.UpdateDeviceInfoRequestBody
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import kotlinx.coroutines.flow.Flow
import okhttp3.ResponseBody

interface DevicesRepository {
    suspend fun createDevice(firebaseToken: String): Flow<RequestState<CreateDeviceResponse>>
    /**
     * Connect, disconnect and info updates yield a raw ResponseBody rather than a parsed response
     * type.
     */
    suspend fun connectDevice(deviceID: Int): Flow<RequestState<out ResponseBody>>
    suspend fun disconnectDevice(deviceID: Int): Flow<RequestState<out ResponseBody>>
    suspend fun signOutDevice(deviceID: Int): Flow<RequestState<DefaultResponse>>
    suspend fun updateDeviceInfo(requestBody: UpdateDeviceInfoRequestBody): Flow<RequestState<out ResponseBody>>
}
