/*
 * Pairs a record id with its integer deviceId.
 */
package com.obrono.gcloudbackup.data.local.dao

data class FileDeviceIdMapping(
    val id: Long,
    val deviceId: Int
)
