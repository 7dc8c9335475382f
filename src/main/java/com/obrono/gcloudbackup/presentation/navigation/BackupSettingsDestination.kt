package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.settings.view.BackupSettingsScreen
import timber.log.Timber

/**
 * Navigation destination for the Backup Settings screen.
 *
 * @param navController Navigation controller for screen transitions
 */
internal class BackupSettingsDestination(
    private val navController: NavHostController,
) {
    /**
     * Invoked as a composable; scope and entry go unused, so this destination reads no route
     * arguments.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Log navigation event for debugging
        Timber.d("Navigated to Backup Settings screen")

        // Back pops one entry off the shared stack; the controller is also handed over for the
        // screen's other navigation.
        BackupSettingsScreen(
            navHostController = navController,
            onBackClick = {
                navController.popBackStack()
            },
        )
    }
}
