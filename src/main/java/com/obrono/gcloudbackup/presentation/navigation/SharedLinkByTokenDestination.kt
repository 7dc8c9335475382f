/*
 * Renders the shared-link-by-token screen for a navigation entry, logging first and then handing
 * the screen the NavHostController instead of separate callbacks.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.sharedlinks.view.SharedLinkByTokenScreen
import timber.log.Timber

/**
 * SharedLinkByTokenDestination
 *
 * Handles navigation to the SharedLinkByToken screen, reached via deep link.
 */
class SharedLinkByTokenDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        // This runs on every composition of Content, so a recomposition can log this line again.
        Timber.d("Navigated to Shared Link By Token screen (deep link)")

        SharedLinkByTokenScreen(navController = navController)
    }
}
