/*
 * Outcome of device verification: either a device ID or an error message.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

sealed class DeviceVerificationResult {
    data class Success(val deviceId: Int) : DeviceVerificationResult()
    data class Error(val message: String) : DeviceVerificationResult()
}
