/*
 * Immutable holder of two backup condition flags, both off by default.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel

data class BackupSettingsState(
    val wifiOnlyBackup: Boolean = false,
    val chargingOnlyBackup: Boolean = false
)
