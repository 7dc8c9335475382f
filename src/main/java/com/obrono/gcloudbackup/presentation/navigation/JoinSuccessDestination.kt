package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.familyplan.view.JoinSuccessScreen
import timber.log.Timber

/**
 * JoinSuccessDestination
 *
 * Handles navigation to the Join Family Plan Success screen.
 *
 * Going home pops back to the graph's start destination and opens Home.
 */
class JoinSuccessDestination(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.Content(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Join Family Plan Success screen")

        val onHome: () -> Unit = {
            navController.navigate(Screen.Home) {
                // Keeps the start destination and clears everything above it, including this
                // success screen, so Back from Home does not land here.
                popUpTo(navController.graph.startDestinationId) {
                    inclusive = false
                }
                // If Home is that start destination, its existing entry is reused rather than
                // duplicated.
                launchSingleTop = true
            }
        }

        JoinSuccessScreen(onHome = onHome)
    }
}
