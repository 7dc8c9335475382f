/*
 * Shows the loading destination: it reads the route arguments from the back stack entry and passes
 * EnhancedLoadingScreen a set of remembered navigation callbacks. Each navigating callback pops
 * LoadingScreen off the back stack as it moves on. The data-selection callback goes through
 * navigateAfterLoading. If DeepLinkViewModel holds a referral code, that step hands off to a
 * suspend helper on the main dispatcher; otherwise it goes straight to DataSelection. The
 * permission-wizard callback only logs a warning.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.obrono.gcloudbackup.presentation.auth.loading.view.EnhancedLoadingScreen
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel

import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch

import timber.log.Timber

object AppNavigationLoadingScreenContent {

    @Composable
    operator fun invoke(
        navController: NavHostController,
        deepLinkViewModel: DeepLinkViewModel,
        appNavigationViewModel: AppNavigationViewModel,
        animatedContentScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        with(animatedContentScope) {
            Timber.d("Navigated to Loading screen")

            // toRoute decodes the type-safe Screen.LoadingScreen arguments stored in this entry.
            val args = backStackEntry.toRoute<Screen.LoadingScreen>()
            val showDataSelectionScreen = args.showDataSelectionAndSyncControls
            
            // remember keyed on navController keeps the same lambda across recompositions and
            // rebuilds it only when the controller instance changes.
            val onNavigateToWelcome: () -> Unit = remember(navController) {
                {
                    navController.navigate(Screen.Welcome) {
                        // inclusive = true removes LoadingScreen itself, so pressing back from
                        // Welcome does not return to the loading screen.
                        popUpTo(Screen.LoadingScreen::class) { inclusive = true }
                    }
                }
            }
            // Keyed on all three objects the lambda captures, so it never calls into a stale view
            // model or controller.
            val onNavigateToDataSelection: () -> Unit = remember(deepLinkViewModel, appNavigationViewModel, navController) {
                {
                    navigateAfterLoading(
                        deepLinkViewModel = deepLinkViewModel,
                        navController = navController,
                        appNavigationViewModel = appNavigationViewModel
                    )
                }
            }
            // Has no keys because the lambda captures nothing, so one instance lives for as long
            // as this composition does.
            val onNavigateToPermissionWizard: () -> Unit = remember {
                {
                    // Navigation is handled in EnhancedLoadingScreen itself
                    Timber.w("onNavigateToPermissionWizard callback called but navigation should be handled in screen")
                }
            }
            val onNavigateToHome: () -> Unit = remember(navController) {
                {
                    navController.navigate(Screen.Home) {
                        popUpTo(Screen.LoadingScreen::class) { inclusive = true }
                        // launchSingleTop stops a second Home entry from stacking when Home is
                        // already on top.
                        launchSingleTop = true
                    }
                }
            }
            EnhancedLoadingScreen(
                navController = navController,
                showDataSelectionScreen = showDataSelectionScreen,
                false,
                onNavigateToWelcome = onNavigateToWelcome,
                onNavigateToDataSelection = onNavigateToDataSelection,
                onNavigateToPermissionWizard = onNavigateToPermissionWizard,
                onNavigateToHome = onNavigateToHome,
            )
        }
    }

    /**
     * Navigates after loading screen completes based on whether there's a pending referral code.
     */
    private fun navigateAfterLoading(
        deepLinkViewModel: DeepLinkViewModel,
        navController: NavHostController,
        appNavigationViewModel: AppNavigationViewModel,
    ) {
        // Both branches below depend only on whether this returns null.
        val pendingReferralCode = deepLinkViewModel.getPendingReferralCodeAndClear()

        if (pendingReferralCode != null) {
            // The helper is a suspend function, so it needs a coroutine; Dispatchers.Main keeps
            // the navigate calls on the main thread, where NavController must be used.
            CoroutineScope(Dispatchers.Main).launch {
                navigateToDataSelectionAfterPermissionWizard(
                    appNavigationViewModel = appNavigationViewModel,
                    navController = navController,
                    pendingReferralCode = pendingReferralCode
                )
            }
        } else {
            Timber.d("🔍 NAVIGATION DEBUG: LoadingScreen -> DataSelection (showBack=false, isFromAuth=true)")
            val stackTrace = Thread.currentThread().stackTrace
            // Logs only the first ten frames of the current thread's stack, one "at" line per
            // frame.
            Timber.d("🔍 STACK TRACE: ${stackTrace.take(10).joinToString("\n") { "  at $it" }}")
            
            // showBack = false and isFromAuth = true are the same arguments the family-plan helper
            // uses for its DataSelection route.
            navController.navigate(Screen.DataSelection(showBack = false, isFromAuth = true)) {
                popUpTo(Screen.LoadingScreen::class) { inclusive = true }
                launchSingleTop = true
            }
        }
    }
}
