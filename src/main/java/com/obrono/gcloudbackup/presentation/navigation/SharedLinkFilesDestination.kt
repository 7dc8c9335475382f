/*
 * Renders the shared link files screen for a navigation entry; Content writes a debug log, then
 * composes the screen with this class's NavHostController.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.sharedlinks.view.SharedLinkFilesScreen
import timber.log.Timber

/**
 * SharedLinkFilesDestination
 *
 * Handles navigation to the SharedLinkFiles screen.
 */
class SharedLinkFilesDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Shared Link Files screen")

        // No callbacks are built here; the controller is the screen's only input.
        SharedLinkFilesScreen(navController = navController)
    }
}
