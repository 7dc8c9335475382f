/*
 * Runs as a Hilt-injected WorkManager coroutine job that sends the current device's ID and the app
 * build number to the device-info update use case. doWork reads one value from the current-device
 * flow and then one result from the update flow, and maps the outcome to a WorkManager Result. It
 * returns success when there is no device or the update succeeds, and retry for error states,
 * unexpected states and thrown exceptions.
 */
package com.obrono.gcloudbackup.worker

import android.content.Context
import androidx.hilt.work.HiltWorker
import androidx.work.CoroutineWorker
import androidx.work.WorkerParameters
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.devices.UpdateDeviceInfoUseCase
import com.obrono.gcloudbackup.util.DeviceManager
import dagger.assisted.Assisted
import dagger.assisted.AssistedInject
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * Background worker to update FCM token on the server
 */
@HiltWorker
class FcmTokenUpdateWorker @AssistedInject constructor(
    @Assisted appContext: Context,
    @Assisted workerParams: WorkerParameters,
    private val updateDeviceInfoUseCase: UpdateDeviceInfoUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    private val deviceManager: DeviceManager
) : CoroutineWorker(appContext, workerParams) {

    override suspend fun doWork(): Result {
        return try {
            Timber.d("FcmTokenUpdateWorker: Starting FCM token update")

            // Get current device info
            val currentDevice = getCurrentDeviceUseCase().first()
            // A missing device ends the work as success rather than retry, so WorkManager does not
            // keep rescheduling a job that has nothing to send.
            if (currentDevice == null) {
                Timber.w("FcmTokenUpdateWorker: No current device found, skipping FCM token update")
                return Result.success()
            }

            val deviceId = currentDevice.deviceID.toString()
            val buildNumber = deviceManager.getBuildNumber()

            Timber.d("FcmTokenUpdateWorker: Updating FCM token for device: $deviceId, build: $buildNumber")

            // Update device info with latest FCM token
            val result = updateDeviceInfoUseCase(
                deviceID = deviceId,
                buildNumber = buildNumber
            ).first()

            // first() takes only the first state the update flow emits. If that state is neither
            // Success nor Error, the else branch retries the whole job instead of waiting for a
            // later emission.
            when (result) {
                is RequestState.Success -> {
                    Timber.d("FcmTokenUpdateWorker: FCM token update successful")
                    Result.success()
                }
                is RequestState.Error -> {
                    Timber.e("FcmTokenUpdateWorker: FCM token update failed: ${result.message}")
                    Result.retry()
                }

                else -> {
                    Timber.w("FcmTokenUpdateWorker: Unexpected result state: $result")
                    Result.retry()
                }
            }
        } catch (e: Exception) {
            // Any exception from the flows or the build-number lookup is logged and turned into a
            // retry, so it is not passed on to WorkManager.
            Timber.e(e, "FcmTokenUpdateWorker: Error updating FCM token")
            Result.retry()
        }
    }

    /**
     * Fixed strings kept as constants so callers can tag this worker or enqueue it under one
     * unique name.
     */
    companion object {
        const val TAG = "FcmTokenUpdateWorker"
        const val WORK_NAME = "fcm_token_update_work"
    }
}
