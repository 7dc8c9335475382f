/*
 * Feeds current-device updates into the disconnected flag; suspends until the flow completes.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

internal suspend fun HomeTabViewModel.observeCurrentDevice() {
    getCurrentDeviceUseCase().collect(DeviceConnectionCollector(this))
}
