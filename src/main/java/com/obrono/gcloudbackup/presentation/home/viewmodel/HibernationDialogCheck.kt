package com.obrono.gcloudbackup.presentation.home.viewmodel

/**
 * Whether the hibernation dialog should be shown.
 */
internal class HibernationDialogCheck(private val viewModel: HomeViewModel) {
    /**
     * Adds no condition of its own; the permission manager alone decides.
     */
    suspend operator fun invoke(): Boolean = viewModel.backupPermissionManager.shouldShowHibernationDialog()
}
