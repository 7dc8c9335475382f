/*
 * Shows the ad gate destination and moves to Home once it is dismissed, taking the ad gate off the
 * back stack so that Back from Home cannot return to it.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.splash.view.AdGateScreen
import timber.log.Timber

internal class AdGateRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // AdGateScreen - Ad display screen, continues to Home when dismissed
        Timber.d("Navigated to AdGate screen")
        // The lambda is remembered per navController, so recompositions hand AdGateScreen the same
        // callback instead of a new one.
        val onDismissAdGate: () -> Unit =
            remember(navController) {
                {
                    navController.navigate(Screen.Home) {
                        popUpTo(Screen.AdGate::class) { inclusive = true }
                        // If Home is already on top, it is reused rather than stacked a second
                        // time.
                        launchSingleTop = true
                    }
                }
            }
        AdGateScreen(
            onDismiss = onDismissAdGate,
        )
    }
}
