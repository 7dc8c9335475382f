package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.settings.view.BackupScheduleScreen
import timber.log.Timber

/**
 * Navigation destination for the Backup Schedule screen.
 *
 * @param navController Navigation controller for screen transitions
 */
internal class BackupScheduleDestination(
    private val navController: NavHostController,
) {
    /**
     * Invoked as a composable; scope and entry go unused, so no route arguments are read.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Log navigation event for debugging
        Timber.d("Navigated to Backup Schedule screen")

        // Back pops this screen, while both navigate calls push a new entry on top and leave this
        // screen beneath it on the stack.
        BackupScheduleScreen(
            onBackClick = {
                navController.popBackStack()
            },
            onPermissionBackupClick = {
                navController.navigate(Screen.PermissionManagement)
            },
            onBackupNowClick = {
                // Navigate to Backup Settings screen
                navController.navigate(Screen.BackupSettingsScreen)
            },
        )
    }
}
