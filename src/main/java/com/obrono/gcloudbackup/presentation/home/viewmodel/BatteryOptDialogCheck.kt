package com.obrono.gcloudbackup.presentation.home.viewmodel

/**
 * Whether the battery-optimization dialog should be shown.
 */
internal class BatteryOptDialogCheck(private val viewModel: HomeViewModel) {
    /**
     * Adds no condition of its own; the permission manager alone decides.
     */
    suspend operator fun invoke(): Boolean = viewModel.backupPermissionManager.shouldShowBatteryOptDialog()
}
