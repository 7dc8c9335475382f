/*
 * Turns each current-device emission into the view model's disconnected flag.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity

import kotlinx.coroutines.flow.FlowCollector

internal class DeviceConnectionCollector(
    private val viewModel: HomeTabViewModel,
) : FlowCollector<UserDeviceEntity?> {
    override suspend fun emit(value: UserDeviceEntity?) {
        // A null device, or one whose isBackUp is not true, sets disconnected to true.
        viewModel._isDeviceDisconnected.value = !(value?.isBackUp == true)
    }
}
