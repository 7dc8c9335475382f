package com.obrono.gcloudbackup.presentation.restore.view

import androidx.compose.runtime.MutableState
import com.obrono.gcloudbackup.domain.usecase.devices.UiDevice
import com.obrono.gcloudbackup.presentation.restore.viewmodel.MusicRestoreViewModel

/**
 * Click handler for one device row. As a Function0<Unit>, it can be passed wherever a () -> Unit
 * is expected.
 */
private class DeviceSelectAction(
    private val device: UiDevice,
    private val viewModel: MusicRestoreViewModel,
    private val showDevicesBottomSheet: MutableState<Boolean>
) : Function0<Unit> {
    override fun invoke() {
        // Without a device or device id, nothing is selected, but the sheet still closes below.
        device.device?.deviceID?.let { id ->
        viewModel.onDeviceSelected(id)
    }
        setShowDevicesBottomSheet(showDevicesBottomSheet, false)
    }
}
