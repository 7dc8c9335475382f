/*
 * Opens the reset-password step for the email carried in the route and maps its two outcomes to
 * navigation: back returns to login, success moves to a confirmation screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.auth.forget_password.view.ResetPasswordScreen

class ResetPasswordDestination(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        val resetPassword = backStackEntry.toRoute<Screen.ResetPassword>()
        
        ResetPasswordScreen(
            email = resetPassword.email,
            onBackClick = remember(navController) {
                {
                    navController.navigate(Screen.Login) {
                        // Popping Login inclusively before pushing Login removes the old entry and
                        // everything above it, leaving one fresh Login.
                        popUpTo<Screen.Login> { inclusive = true }
                    }
                }
            },
            onPasswordResetSuccess = remember(navController) {
                {
                    // Navigate to Success screen
                    navController.navigate(Screen.PasswordResetSuccess) {
                        // The same pop clears Login and the reset flow, so back from success skips
                        // them.
                        popUpTo<Screen.Login> { inclusive = true }
                    }
                }
            }
        )
    }
}
