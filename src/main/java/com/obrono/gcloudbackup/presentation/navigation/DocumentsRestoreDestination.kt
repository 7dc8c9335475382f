package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.restore.view.DocumentsRestoreScreen
import timber.log.Timber

/**
 * Navigation destination for the Documents Restore screen.
 *
 * @param navController Navigation controller for screen transitions
 */
internal class DocumentsRestoreDestination(
    private val navController: NavHostController,
) {
    /**
     * Invoked as a composable; scope and entry are accepted but never read, so no route arguments
     * are parsed.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Log navigation event for debugging
        Timber.d("Navigated to Documents Restore screen")
        // The screen gets the shared controller and does its own navigation on it.
        DocumentsRestoreScreen(navController)
    }
}
