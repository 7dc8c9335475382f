/*
 * Manages this device's registration and backup-connection state, both on the server and in the
 * local UserDevicesDao table. Every operation returns a cold Flow that runs on Dispatchers.IO when
 * collected and emits a single RequestState. createDevice gathers device facts from DeviceManager,
 * registers the device, marks it as a backup device and stores a local row for it. connectDevice
 * and disconnectDevice set or clear the server's backup flag through updateBackupDevice, using
 * unset false or true, and then mirror that change locally. signOutDevice sends the same kind of
 * request body to the sign-out endpoint and does not touch the local table.
 */
package com.obrono.gcloudbackup.data.repository

import android.util.Log
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceRequestBody
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse
import com.obrono.gcloudbackup.data.remote.dto.UpdateBackupDeviceRequestBody
import com.obrono.gcloudbackup.data.remote.dto.UpdateDeviceInfoRequestBody
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.DevicesRepository
import com.obrono.gcloudbackup.util.DeviceManager
import com.obrono.gcloudbackup.util.ErrorHandler
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.catch
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.flowOn
import okhttp3.ResponseBody
import timber.log.Timber

private const val TAG = "DevicesRepositoryImpl"
private const val DEBUG_TAG = "DEVICES_REPOSITORY_DEBUG"

class DevicesRepositoryImpl @Inject constructor(
    private val apis: Apis,
    private val userDevicesDao: UserDevicesDao,
    private val deviceManager: DeviceManager
) : DevicesRepository {
    init {
        Log.d("DEVICES_REPOSITORY_DEBUG", "DevicesRepositoryImpl instance created")
        Log.d("DEVICES_REPOSITORY_DEBUG", "Constructor parameters: apis=${apis.javaClass.simpleName}, userDevicesDao=${userDevicesDao.javaClass.simpleName}, deviceManager=${deviceManager.javaClass.simpleName}")
        Log.d("DEVICES_REPOSITORY_DEBUG", "This repository should be injected into SignOutAPIDeviceUseCase")
        Timber.d("DEVICES_REPOSITORY_DEBUG: DevicesRepositoryImpl instance created successfully")
    }
    /**
     * The steps run strictly in order: register, require an ID, set the backup flag, then insert
     * locally. An exception at any step emits an Error with its message, and server steps already
     * completed stay as they are.
     */
    override suspend fun createDevice(firebaseToken: String): Flow<RequestState<CreateDeviceResponse>> = flow{
        try {
            Timber.d("Creating device with Firebase token: $firebaseToken")

            val encodedOSVersion = deviceManager.getOSVersion()
            val deviceName = deviceManager.getDeviceName()
            
            Timber.d("OS Version after encoding: $encodedOSVersion")
            // Get device info from DeviceManager

            val requestBody = CreateDeviceRequestBody(
                batteryLevel = deviceManager.getBatteryLevel().toString(),
                buildNumber = deviceManager.getBuildNumber(),
                connection = 2,
                deviceName = deviceName,
                externalSDCard = deviceManager.getExternalSDCard(),
                fireBaseToken = firebaseToken,
                imei = deviceManager.getIMEI(),
                internalSDCard = deviceManager.getInternalSDCard(),
                isTablet = deviceManager.isTablet().toString(),
                isWebDevice = deviceManager.isWebDevice().toString(),
                language = deviceManager.getLanguage(),
                manufacturer = deviceManager.getManufacturer(),
                modelNo = deviceManager.getModelNumber(),
                osVersion = encodedOSVersion,
                sn = deviceManager.getSerialNumber()
            )

            Timber.d("Request body: $requestBody")

            val response = apis.createDevice(requestBody)

            // Get the device ID from the response
            val deviceId = response.data?.deviceId?.toInt() ?: -1
            // A missing data object or device ID falls back to -1. The throw then sends control to
            // the catch block, which emits the Error "Create device response has no device ID".
            if (deviceId == -1) throw IllegalStateException("Create device response has no device ID")

            // The device is flagged as a backup device (unset = false) before the local insert, so
            // a failure here leaves nothing stored locally.
            val updateBackupDeviceResponseBody: ResponseBody = apis.updateBackupDevice(
                UpdateBackupDeviceRequestBody(
                    deviceID = deviceId,
                    unset = false,
                )
            )

            // Insert device data into local database if device ID is valid
            if (deviceId > 0) {
                // The local row is marked as the current device and connected for backup, with no
                // backup time or used space yet. For example, an ID of 42 inserts a row with
                // deviceID 42 and the DeviceManager serial number.
                val userDevice = UserDeviceEntity(
                    deviceID = deviceId,
                    sn = deviceManager.getSerialNumber(), // Using serial number as unique name
                    displayName = deviceName,
                    lastActionDateTime = null, // No backups yet
                    isCurrentDevice = true, // Mark as current device
                    isBackUp = true, // Device is connected
                    isSelected = null,
                    usedSpace = null
                )

                userDevicesDao.insertDeviceEntities(listOf(userDevice))
                Timber.d("Device inserted into local database with ID: $deviceId")
            }

            // The Success value carries the registration response, not the backup-flag response.
            emit(RequestState.Success(response))
        } catch (e: Exception) {
            Timber.e(e, "Error creating device")
            emit(RequestState.Error(e.message ?: "Unknown error occurred"))
        }
    }.flowOn(Dispatchers.IO)

    /**
     * The catch operator handles exceptions thrown upstream in the flow block and emits them as an
     * Error instead of failing the collector.
     */
    override suspend fun updateDeviceInfo(requestBody: UpdateDeviceInfoRequestBody): Flow<RequestState<ResponseBody>> =
        flow<RequestState<ResponseBody>> {
            Timber.d("Updating device info: $requestBody")
            val response = apis.updateDeviceInfo(requestBody)
            // Emit raw response body
            emit(RequestState.Success(response))
        }.catch { e ->
            android.util.Log.e("DevicesRepositoryImpl", "updateDeviceInfo error", e)
            // mapException takes an Exception, so any other Throwable is wrapped in a new
            // Exception that keeps the same message.
            val msg = ErrorHandler.mapException(e as? Exception ?: Exception(e.message))
            emit(RequestState.Error(msg))
        }.flowOn(Dispatchers.IO)

    override suspend fun connectDevice(deviceID: Int): Flow<RequestState<ResponseBody>> =
        flow<RequestState<ResponseBody>> {
            Timber.d("Connecting device with ID: $deviceID")

            // The server is updated first. If that call throws, the local connectDevice update is
            // skipped and only the Error is emitted.
            val updateBackupDeviceResponseBody: ResponseBody = apis.updateBackupDevice(
                UpdateBackupDeviceRequestBody(
                    deviceID = deviceID,
                    unset = false,
                )
            )

            userDevicesDao.connectDevice(deviceID)

            emit(RequestState.Success(updateBackupDeviceResponseBody))
        }.catch { e ->
            android.util.Log.e("DevicesRepositoryImpl", "connectDevice error", e)
            val msg = ErrorHandler.mapException(e as? Exception ?: Exception(e.message))
            emit(RequestState.Error(msg))
        }.flowOn(Dispatchers.IO)

    override suspend fun disconnectDevice(deviceID: Int): Flow<RequestState<ResponseBody>> =
        flow<RequestState<ResponseBody>> {
            Timber.d("Disconnecting device with ID: $deviceID")

            // This mirrors connectDevice with unset = true, so the server clears the backup flag
            // before the local row is disconnected.
            val updateBackupDeviceResponseBody: ResponseBody = apis.updateBackupDevice(
                UpdateBackupDeviceRequestBody(
                    deviceID = deviceID,
                    unset = true,
                )
            )

            userDevicesDao.disconnectDevice(deviceID)

            emit(RequestState.Success(updateBackupDeviceResponseBody))
        }.catch { e ->
            android.util.Log.e("DevicesRepositoryImpl", "disconnectDevice error", e)
            val msg = ErrorHandler.mapException(e as? Exception ?: Exception(e.message))
            emit(RequestState.Error(msg))
        }.flowOn(Dispatchers.IO)

    override suspend fun signOutDevice(deviceID: Int): Flow<RequestState<DefaultResponse>> =
        flow<RequestState<DefaultResponse>> {
            Timber.d("Signing out device with ID: $deviceID")

            // This is the same request shape used for disconnecting (unset = true), but it is sent
            // to the sign-out endpoint, and the local device table is left unchanged.
            val updateBackupDeviceResponseBody: UpdateBackupDeviceRequestBody =
                UpdateBackupDeviceRequestBody(
                    deviceID = deviceID,
                    unset = true,
                )

            val signOutDeviceResponseBody: DefaultResponse =
                apis.signOutDevice(updateBackupDeviceResponseBody)

            emit(RequestState.Success(signOutDeviceResponseBody))
        }.catch { e ->
            Timber.e(e as? Exception, "Error signing out device")
            val msg = ErrorHandler.mapException(e as? Exception ?: Exception(e.message))
            emit(RequestState.Error(msg))
        }.flowOn(Dispatchers.IO)
}
