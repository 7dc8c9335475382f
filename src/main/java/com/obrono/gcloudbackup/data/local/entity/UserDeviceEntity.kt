/*
 * Holds one device's details; only isBackUp and isSelected are var, so callers can toggle them in
 * place.
 */
package com.obrono.gcloudbackup.data.local.entity

data class UserDeviceEntity(
    val deviceID: Int,
    val sn: String?,
    val displayName: String?,
    val lastActionDateTime: String?,
    val isCurrentDevice: Boolean,
    var isBackUp: Boolean?,
    var isSelected: Boolean?,
    val usedSpace: Long?
)
