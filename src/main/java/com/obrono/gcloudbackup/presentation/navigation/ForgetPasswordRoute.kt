/*
 * Shows the forgot-password screen as a navigation destination and turns its callbacks into
 * back-stack moves: back pops the current entry, and a sent email opens the reset screen carrying
 * that email.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.NavOptions
import com.obrono.gcloudbackup.presentation.auth.forget_password.view.ForgetPasswordScreen

class ForgetPasswordRoute(
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // ForgetPassword is popped inclusively before ResetPassword is pushed, so pressing back
        // from the reset screen skips this one.
        ForgetPasswordScreen(
            onBack = { navController.popBackStack() },
            onEmailSent = { email ->
                navController.navigate(
                    Screen.ResetPassword(email),
                    navOptions =
                        NavOptions
                            .Builder()
                            .setPopUpTo(Screen.ForgetPassword::class, inclusive = true, saveState = false)
                            .build(),
                )
            },
        )
    }
}
