package com.obrono.gcloudbackup.presentation.settings.viewmodel

/**
 * Both toggles default to false when constructed without arguments.
 */
data class BackupSettingsState(
    val wifiOnlyEnabled: Boolean = false,
    val chargingOnlyEnabled: Boolean = false
)
