/*
 * Click handler for a device row that selects the device in the contacts view model only if it has
 * a device ID, and closes the devices sheet either way.
 */
package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState

import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.ContactsRestoreViewModel

internal class DeviceSelectedAction(
    private val device: UiDevice,
    private val viewModel: ContactsRestoreViewModel,
    private val showDevicesBottomSheet: MutableState<Boolean>,
) : () -> Unit {
    override fun invoke() {
        device.device?.deviceID?.let { viewModel.onDeviceSelected(it) }
        showDevicesBottomSheet.value = false
    }
}
