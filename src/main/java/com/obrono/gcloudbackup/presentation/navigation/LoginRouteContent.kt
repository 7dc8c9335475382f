/*
 * Builds the login route and wires its four callbacks to navigation. On success it clears the
 * stored account error on a background coroutine and replaces Login with the loading screen.
 * Sign-up (with the typed email), forgot password and language selection push a new screen on top
 * of Login.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.auth.signin.view.LoginScreen
import com.obrono.gcloudbackup.util.AccountErrorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

class LoginRouteContent(
    private val accountErrorManager: AccountErrorManager,
    private val navController: NavHostController
) {

    @Composable
    operator fun invoke(
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry
    ) {
        // Each callback is remembered with the objects it uses as keys, so LoginScreen gets stable
        // lambdas across recompositions.
        LoginScreen(
            onLoginSuccess = remember(accountErrorManager, navController) {
                {
                    // This scope is not tied to the composition and is not awaited, so navigation
                    // below starts at once and the clear may finish later.
                    CoroutineScope(Dispatchers.IO).launch {
                        accountErrorManager.clearAccountError()
                    }
                    navController.navigate(Screen.LoadingScreen(true)) {
                        // Remove Login from the back stack so it can't be returned to
                        popUpTo<Screen.Login> {
                            // Removing Login itself means Back from the loading screen cannot
                            // return to it.
                            inclusive = true
                        }
                        // Avoid multiple copies of the same destination
                        launchSingleTop = true
                    }
                }
            },
            onSignUp = remember(navController) {
                { email ->
                    navController.navigate(Screen.SignUp(email))
                }
            },
            onForgotPassword = remember(navController) {
                {
                    // No popUpTo here, so Back from this screen returns to Login.
                    navController.navigate(Screen.ForgetPassword)
                }
            },
            onLanguageSelection = remember(navController) {
                {
                    // Also pushed on top of Login, so Back returns here.
                    navController.navigate(Screen.LanguageSelectionScreen)
                }
            }
        )
    }
}
