package com.obrono.gcloudbackup.migration

/**
 * Data class representing settings to be migrated.
 * All fields have default values.
 */
internal data class MigrationData(
    val smartBackupEnabled: Boolean = false,
    val scheduledBackupEnabled: Boolean = false,
    val scheduledHour: Int = 9,
    val scheduledMinute: Int = 0,
    val wifiOnly: Boolean = true,
    val chargingOnly: Boolean = false
)
