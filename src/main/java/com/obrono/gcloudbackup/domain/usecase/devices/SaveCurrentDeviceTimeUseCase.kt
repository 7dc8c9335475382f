package com.obrono.gcloudbackup.domain.usecase.devices

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.util.DateTimeHelper
import javax.inject.Inject

/**
 * Use case for saving current device time to local database
 */
class SaveCurrentDeviceTimeUseCase @Inject constructor(
    private val userDevicesDao: UserDevicesDao
) {
    
    /**
     * True only when a current device row exists and updateDevice returns without throwing; no row
     * or any exception gives false.
     */
    suspend operator fun invoke(): Boolean {
        return try {
            // Get current device from database
            val currentDevice = userDevicesDao.getCurrentDevice()
            // copy keeps every other column, so only lastActionDateTime changes for that row.
            if (currentDevice != null) {
                // Update the lastActionDateTime with current time
                val updatedDevice = currentDevice.copy(
                    lastActionDateTime = DateTimeHelper.getCurrentISODateTime()
                )
                userDevicesDao.updateDevice(updatedDevice)
                true
            } else {
                false
            }
        } catch (e: Exception) {
            false
        }
    }
}
