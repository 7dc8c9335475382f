/*
 * Body with a device ID and an unset flag that is false unless given; JSON keys match the property
 * names.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class UpdateBackupDeviceRequestBody(
    val deviceID: Int,
    val unset: Boolean = false
)
