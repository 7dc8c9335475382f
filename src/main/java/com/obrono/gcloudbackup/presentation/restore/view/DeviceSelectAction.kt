/*
 * Click actions for a device row. Invoking one sends the device's ID to the matching view model's
 * onDeviceSelected, then closes the devices bottom sheet. When the device or its ID is null,
 * nothing is selected, but the sheet still closes.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.DocumentsRestoreViewModel
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

internal class DeviceSelectAction(
    private val device: UiDevice,
    private val viewModel: DocumentsRestoreViewModel,
    private val showDevicesBottomSheet: MutableState<Boolean>
) : () -> Unit {

    override fun invoke() {
        device.device?.deviceID?.let { deviceId ->
            viewModel.onDeviceSelected(deviceId)
        }
        showDevicesBottomSheet.value = false
    }
}

internal class MusicDeviceSelectAction(
    private val device: UiDevice,
    private val viewModel: MusicRestoreViewModel,
    private val showDevicesBottomSheet: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        device.device?.deviceID?.let { id ->
        viewModel.onDeviceSelected(id)
    }
        // This closes the sheet through setShowDevicesBottomSheet rather than by assigning value
        // directly as the documents action does.
        setShowDevicesBottomSheet(showDevicesBottomSheet, false)
    }
}
