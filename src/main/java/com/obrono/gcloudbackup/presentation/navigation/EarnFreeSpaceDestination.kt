/*
 * Renders the Earn Free Space screen for one navigation entry, logging each time Content runs and
 * giving the screen the shared controller.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.earn.view.EarnFreeSpaceScreen
import timber.log.Timber

/**
 * EarnFreeSpaceDestination
 *
 * Handles navigation to the EarnFreeSpace screen.
 */
class EarnFreeSpaceDestination(
    private val navController: NavHostController
) {
    /**
     * Its receiver and parameter match the content lambda that navigation-compose expects for a
     * destination.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Earn Free Space screen")

        EarnFreeSpaceScreen(navController = navController)
    }
}
