/*
 * Converts a stored device row into the same UiDevice shape that GetDevicesUseCase builds from API
 * data, so cached devices can be shown the same way.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import javax.inject.Inject

/**
 * Use case for mapping UserDeviceEntity to UiDevice
 */
class MapUserDeviceToUiDevice @Inject constructor() {

    operator fun invoke(device: UserDeviceEntity): UiDevice {

        // Only these four Machine fields come from the row, and a null isBackUp becomes false.
        // isCurrentDevice is copied from the row rather than checked against getCurrentDevice.
        val machine = FullUserInfoResponse.Data.Machine(
            deviceID = device.deviceID,
            displayName = device.displayName,
            lastActionDT = device.lastActionDateTime,
            isBackUp = device.isBackUp ?: false
        )

        return UiDevice(
            device = machine,
            isCurrentDevice = device.isCurrentDevice
        )
    }
}
