/*
 * Handles the result stream of a device-creation request. On success it saves the returned device
 * ID as a preference through the view model and raises a flag that it shares with the caller.
 * Errors are only logged.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.CreateDeviceResponse

import kotlin.jvm.internal.Ref

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

class CreateDeviceCollector(
    private val viewModel: HomeBackgroundSyncViewModel,
    private val deviceCreated: Ref.BooleanRef
) : FlowCollector<RequestState<CreateDeviceResponse>> {
    override suspend fun emit(result: RequestState<CreateDeviceResponse>) {
        when (result) {
            is RequestState.Success -> {
                // A success with no data or no deviceId stores nothing and leaves the flag
                // unchanged.
                result.data.data?.deviceId?.let { deviceId ->
                    Timber.d("BackgroundSync: Device created successfully: $deviceId")
                    viewModel.setPreferenceUseCase(
                        "settings_device_id",
                        deviceId.toString()
                    )
                    // Set only after the preference call returns, so the caller reading true knows
                    // the ID was handed to storage.
                    deviceCreated.element = true
                }
            }
            is RequestState.Error -> {
                Timber.e("BackgroundSync: Failed to create device: ${result.message}")
            }
            else -> {}
        }
    }
}
