/*
 * Shows the welcome screen with two exits: to Login, which removes Welcome from the back stack,
 * and to the backup service test screen, which keeps Welcome underneath.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.welcome.view.WelcomeScreen
import timber.log.Timber

internal class WelcomeRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        it: NavBackStackEntry,
    ) {
        // WelcomeScreen
        Timber.d("Navigated to Welcome screen")
        // Both lambdas are remembered per navController, so WelcomeScreen receives the same
        // instances across recompositions.
        val onNavigateToLogin: () -> Unit =
            remember(navController) {
                {
                    navController.navigate(Screen.Login) {
                        popUpTo(Screen.Welcome::class) { inclusive = true }
                    }
                }
            }
        val onNavigateToBackupTest: () -> Unit =
            remember(navController) {
                {
                    navController.navigate(Screen.BackupServiceTestScreen)
                }
            }
        // The permissions callback is wired to the backup service test navigation.
        WelcomeScreen(
            onNavigateToLogin = onNavigateToLogin,
            onNavigateToPermissions = onNavigateToBackupTest,
        )
    }
}
