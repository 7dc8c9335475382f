/*
 * Returns the locally stored device rows straight from the DAO with no mapping or filtering.
 * Unlike GetDevicesUseCase, it makes no API call and does not catch DAO failures.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import javax.inject.Inject

class GetUserDevicesFromDB @Inject constructor(
    private val userDevicesDao: UserDevicesDao
) {
    suspend operator fun invoke(): List<UserDeviceEntity> {
        return userDevicesDao.getUserDevices()
    }
}
