/*
 * Click handler for a device row: it selects that device in the view model, then closes the
 * devices bottom sheet.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MessagesRestoreViewModel

internal class SelectDeviceAction(
    private val device: UiDevice,
    private val viewModel: MessagesRestoreViewModel,
    private val showDevicesBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        // A null device or ID skips selection, but the sheet still closes.
        device.device?.deviceID?.let { deviceId ->
            viewModel.onDeviceSelected(deviceId)
        }
        showDevicesBottomSheet.value = false
    }
}
