package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.auth.forget_password.view.NewPasswordScreen

/**
 * Navigation destination for the New Password screen.
 *
 * @param navController Navigation controller for screen transitions
 */
internal class NewPasswordDestination(
    private val navController: NavHostController,
) {
    /**
     * toRoute decodes this entry's arguments into Screen.NewPassword, so this destination must be
     * registered under that route type.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        // Parse the NewPassword route arguments
        val route = backStackEntry.toRoute<Screen.NewPassword>()

        NewPasswordScreen(
            email = route.email,
            verificationCode = route.verificationCode,
            onBackClick = { navController.popBackStack() },
            onPasswordResetSuccess = {
                // Navigate to success confirmation screen
                navController.navigate(Screen.PasswordResetSuccess) {
                    // Pops Login and everything above it, including this screen, so Back from the
                    // success screen cannot return to the reset flow.
                    popUpTo<Screen.Login> { inclusive = true }
                }
            }
        )
    }
}
