/*
 * Passes the DAO's current-device flow through unchanged, so collectors receive the local device
 * entity, or null, on each update.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow

class GetCurrentDeviceUseCase @Inject constructor(
    private val userDevicesDao: UserDevicesDao
) {
    operator fun invoke(): Flow<UserDeviceEntity?> {
        return userDevicesDao.getCurrentDeviceFlow()
    }
}
