package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.settings.view.PermissionManagementScreen
import timber.log.Timber

/**
 * Navigation destination for the Permission Management screen.
 *
 * @param navController Navigation controller for screen transitions
 */
internal class PermissionManagementDestination(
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
        Timber.d("Navigated to Permission Management screen")

        // Only the controller is passed and no back callback is supplied, so leaving this screen
        // goes through the controller.
        PermissionManagementScreen(
            navHostController = navController,
        )
    }
}
