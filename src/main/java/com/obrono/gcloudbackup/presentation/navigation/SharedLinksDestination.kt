/*
 * Renders the Shared Links screen for a navigation entry, logging the visit first and passing the
 * constructor's NavHostController.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.sharedlinks.view.SharedLinksScreen
import timber.log.Timber

/**
 * SharedLinksDestination
 *
 * Handles navigation to the SharedLinks screen.
 */
class SharedLinksDestination(
    private val navController: NavHostController
) {
    /**
     * As an AnimatedContentScope extension, Content can be called only inside that scope, such as
     * a NavHost destination.
     */
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Shared Links screen")

        SharedLinksScreen(navController = navController)
    }
}
