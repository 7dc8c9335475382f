/*
 * Shows the password-reset success screen and, once the user is done, sends them to Login.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.auth.forget_password.view.PasswordResetSuccessScreen

internal class PasswordResetSuccessComposable(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        PasswordResetSuccessScreen(
            onDone = {
                navController.navigate(Screen.Login) {
                    // Popping inclusively removes this success entry and anything above it, so
                    // Back from Login cannot return here.
                    popUpTo<Screen.PasswordResetSuccess> { inclusive = true }
                }
            }
        )
    }

}
