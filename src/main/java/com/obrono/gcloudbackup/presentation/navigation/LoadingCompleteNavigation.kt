/*
 * Chooses where the app goes once the loading screen finishes, based on whether the view model
 * reports that the user already belongs to a family plan. Members go to data selection with
 * storage selection shown, while everyone else goes to the join-family-plan screen carrying the
 * pending referral code and a from-signup flag. Both routes remove the loading screen from the
 * back stack.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.navigation.NavHostController
import timber.log.Timber

/**
 * Navigation logic for when loading screen completes
 * Determines whether to navigate to JoinFamilyPlan or DataSelection
 */
class LoadingCompleteNavigation(
    private val appNavigationViewModel: AppNavigationViewModel,
    private val navController: NavHostController,
    private val pendingReferralCode: String
) {
    suspend fun handleLoadingComplete() {
        if (appNavigationViewModel.isUserInFamilyPlan()) {
            Timber.d("🎯 Loading screen complete - User already in family plan, skipping invite and going to DataSelection")
            navController.navigate(
                Screen.DataSelection(
                    openPushPull = false,
                    showSelectStorage = true
                )
            ) {
                popUpTo<Screen.LoadingScreen> { inclusive = true }
                launchSingleTop = true
            }
        } else {
            Timber.d("🎯 Loading screen complete - Found pending family plan invite, navigating to Join Family Plan screen")
            // This branch runs for any user not in a plan, and pendingReferralCode is passed
            // through unchanged.
            navController.navigate(
                Screen.JoinFamilyPlan(
                    referralCode = pendingReferralCode,
                    fromSignup = true
                )
            ) {
                popUpTo<Screen.LoadingScreen> { inclusive = true }
                launchSingleTop = true
            }
        }
    }
}
