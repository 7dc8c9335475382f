/*
 * Renders the model download screen and replaces it with Home once the screen reports that the
 * download is complete.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.ai.view.ModelDownloadScreen

import timber.log.Timber

internal class ModelDownloadDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.ModelDownloadRoute(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Model Download screen")
        ModelDownloadScreen(
            onDownloadComplete = {
                Timber.d("Model download complete, navigating to Home")
                navController.navigate(route = Screen.Home) {
                    // Inclusive also removes the ModelDownload entry itself, so back from Home
                    // cannot reopen the finished download screen.
                    popUpTo(Screen.ModelDownload::class) { inclusive = true }
                    // If Home is already on top, that entry is reused and no second copy is
                    // stacked.
                    launchSingleTop = true
                }
            }
        )
    }
}
