/*
 * Renders the sign-up flow as a navigation destination, choosing between the sign-up and
 * verification screens from the stage held in one SignUpViewModel. The route's referral code is
 * read from the back stack entry and handed both to a keyed effect and to the sign-up screen. Once
 * verification succeeds, account errors are cleared in the background and the user is sent to the
 * loading screen, with the login and sign-up entries removed from the back stack.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.auth.signup.view.SignUpScreen
import com.obrono.gcloudbackup.presentation.auth.signup.view.VerificationScreen
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpStage
import com.obrono.gcloudbackup.presentation.auth.signup.viewmodel.SignUpViewModel
import com.obrono.gcloudbackup.util.AccountErrorManager
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

/**
 * Composable destination for the auth flow (signup/verification)
 *
 * Handles sign up and verification screens with ViewModel setup.
 * Sets up ViewModel and handles signup/verification flow.
 */
class AuthFlowDestination(
    private val navController: NavHostController,
    private val accountErrorManager: AccountErrorManager
) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        val args = backStackEntry.toRoute<Screen.SignUp>()
        // Both screens receive this same instance, so a stage change made through either one
        // drives the when below.
        val signUpViewModel: SignUpViewModel = hiltViewModel()

        // Keyed on the referral code, so the effect reruns only when the route supplies a
        // different code, not on every recomposition.
        LaunchedEffect(args.referralCode) {
            SignUpReferralCodeEffect(args, signUpViewModel)
        }

        // Lifecycle-aware collection pauses while the screen is below STARTED, and each new state
        // recomposes the stage switch.
        val uiState by signUpViewModel.uiState.collectAsStateWithLifecycle()

        when (uiState.signUpStage) {
            SignUpStage.SIGNUP -> {
                SignUpScreen(
                    onBackClick = { navController.popBackStack() },
                    onSignUpSuccess = { },
                    viewModel = signUpViewModel,
                    referralCode = args.referralCode
                )
            }

            SignUpStage.VERIFICATION -> {
                // Back here calls changeEmail on the view model instead of popping the navigation
                // stack.
                VerificationScreen(
                    onBack = { signUpViewModel.changeEmail() },
                    onVerificationSuccess = {
                        CoroutineScope(Dispatchers.IO).launch {
                            // Runs in its own IO scope, so the navigation below does not wait for
                            // it and the job is not cancelled when this composable leaves.
                            ClearAccountErrorEffect(accountErrorManager)
                        }
                        // After signup and verification, always show loading screen
                        // loading screen will check for family plan invite and route the user
                        navController.navigate(
                            Screen.LoadingScreen(showDataSelectionAndSyncControls = true)
                        ) {
                            // Removes entries down to and including Login, so back from the
                            // loading screen cannot return to the auth screens; launchSingleTop
                            // keeps a repeated success from stacking another loading screen.
                            popUpTo<Screen.Login> { inclusive = true }
                            launchSingleTop = true
                        }
                    },
                    viewModel = signUpViewModel
                )
            }
        }
    }
}
