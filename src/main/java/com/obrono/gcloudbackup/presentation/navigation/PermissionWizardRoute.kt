/*
 * Hosts the permission wizard destination and decides where the user goes when the wizard finishes
 * or is skipped. Both exits first take any pending referral code from DeepLinkViewModel. With no
 * code, finishing goes to DataSelection and skipping goes to Home. With a code, the login state is
 * checked inside a coroutine on the main dispatcher: logged-out users go to Login while the code
 * is parked on AppNavigationViewModel, and logged-in users are handed to helpers that show the
 * invitation first. Every exit pops the wizard itself off the back stack.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.runtime.remember
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.BuildConfig
import com.obrono.gcloudbackup.presentation.auth.permissions.CondensedPermissionWizardScreen
import com.obrono.gcloudbackup.presentation.navigation.viewmodel.DeepLinkViewModel
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.launch
import timber.log.Timber

internal class PermissionWizardRoute(
    private val deepLinkViewModel: DeepLinkViewModel,
    private val appNavigationViewModel: AppNavigationViewModel,
    private val navController: NavHostController,
) {
    @Composable
    operator fun invoke(
        animatedVisibilityScope: AnimatedContentScope,
        backStackEntry: NavBackStackEntry,
    ) {
        Timber.d("Navigated to Permission Wizard screen (BuildConfig.USE_CONDENSED_WIZARD = true)")
        // Type-safe: deserialize args into PermissionWizard
        val screen = backStackEntry.toRoute<Screen.PermissionWizard>()

        // Both handlers are remembered with the three collaborators as keys, so the wizard screen
        // gets stable callbacks that are rebuilt only when one of them changes.
        val handleWizardComplete: () -> Unit =
            remember(deepLinkViewModel, appNavigationViewModel, navController) {
                { onNavigateToDataSelection(deepLinkViewModel, navController, appNavigationViewModel) }
            }

        val handleWizardSkip: () -> Unit =
            remember(deepLinkViewModel, appNavigationViewModel, navController) {
                { onNavigateToHome(deepLinkViewModel, navController, appNavigationViewModel) }
            }

        // When the flag is false, the route draws nothing, so neither handler can fire.
        if (BuildConfig.USE_CONDENSED_WIZARD) {
            Timber.d("Using condensed permission wizard")
            CondensedPermissionWizardScreen(
                onWizardComplete = handleWizardComplete,
                onWizardSkip = handleWizardSkip,
            )
        }
    }

    private fun onNavigateToDataSelection(
        deepLinkViewModel: DeepLinkViewModel,
        navController: NavHostController,
        appNavigationViewModel: AppNavigationViewModel,
    ) {
        // Check if there's a pending referral code
        val pendingReferralCode = deepLinkViewModel.getPendingReferralCodeAndClear()
        // With a referral code, login state decides: logged out goes to Login carrying the code,
        // logged in opens the invitation, which continues to DataSelection.
        if (pendingReferralCode != null) {
            // The coroutine starts on the main dispatcher, so checkLoginState is entered on the
            // main thread, where navigation calls belong.
            CoroutineScope(Dispatchers.Main).launch {
                appNavigationViewModel.checkLoginState { isLoggedIn ->
                    if (!isLoggedIn) {
                        // The code is kept on the view model for the Login screen to pick up.
                        appNavigationViewModel.setPendingReferralCode(pendingReferralCode)
                        navController.navigate(Screen.Login) {
                            // Popping up to and including the wizard means Back from Login does
                            // not reopen it, and launchSingleTop keeps a repeated trigger from
                            // stacking Login twice.
                            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
                            launchSingleTop = true
                        }
                    } else {
                        // User is already logged in: the invitation is shown, then data selection
                        navigateToDataSelectionAfterPermissionWizard(appNavigationViewModel, navController, pendingReferralCode)
                    }
                }
            }
        } else {
            // Navigate to data selection screen
            Timber.d("🔍 NAVIGATION DEBUG: PermissionWizard -> DataSelection (isFromAuth=true)")
            // Logs the first ten frames of the current thread's stack, one per line, to show which
            // path triggered this navigation.
            Timber.d("🔍 STACK TRACE: ${Thread.currentThread().stackTrace.take(10).joinToString("\n") { "  at $it" }}")
            // DataSelection is opened with showBack false and isFromAuth true, and the wizard
            // entry is removed from the stack in the same navigation.
            navController.navigate(Screen.DataSelection(showBack = false, isFromAuth = true)) {
                popUpTo(Screen.PermissionWizard::class) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    /**
     * Follows the same steps as onNavigateToDataSelection, differing only in the logged-in target
     * and in the no-code destination, which here is Home.
     */
    private fun onNavigateToHome(
        deepLinkViewModel: DeepLinkViewModel,
        navController: NavHostController,
        appNavigationViewModel: AppNavigationViewModel,
    ) {
        // Check if there's a pending referral code
        val pendingReferralCode = deepLinkViewModel.getPendingReferralCodeAndClear()
        if (pendingReferralCode != null) {
            CoroutineScope(Dispatchers.Main).launch {
                // For example, a present code with isLoggedIn false stores the code and opens
                // Login, while isLoggedIn true passes the code to
                // navigateToHomeAfterPermissionWizard.
                appNavigationViewModel.checkLoginState { isLoggedIn ->
                    if (!isLoggedIn) {
                        appNavigationViewModel.setPendingReferralCode(pendingReferralCode)
                        navController.navigate(Screen.Login) {
                            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
                            launchSingleTop = true
                        }
                    } else {
                        // User is already logged in: the invitation is shown before Home
                        navigateToHomeAfterPermissionWizard(appNavigationViewModel, navController, pendingReferralCode)
                    }
                }
            }
        } else {
            // Navigate to home
            Timber.d("Permission wizard complete - navigating to Home")
            navController.navigate(Screen.Home) {
                popUpTo(Screen.PermissionWizard::class) { inclusive = true }
                launchSingleTop = true
            }
        }
    }

    private fun onWizardDone(
        args: Screen.PermissionWizard,
        onNavigateToDataSelection: () -> Unit,
        onNavigateToHome: () -> Unit,
    ) {
        if (args.needsDataSelection) {
            onNavigateToDataSelection()
        } else {
            onNavigateToHome()
        }
    }
}
