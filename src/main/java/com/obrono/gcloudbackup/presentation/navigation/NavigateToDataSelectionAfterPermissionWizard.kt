/*
 * Asks AppNavigationViewModel whether the user already belongs to a family plan. Members go to
 * DataSelection; anyone else goes to JoinFamilyPlan with the referral code. Both routes pop
 * PermissionWizard and everything above it. The membership check suspends, so callers must run
 * this in a coroutine, and navigation only happens after the check returns.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.navigation.NavHostController

import timber.log.Timber

internal suspend fun navigateToDataSelectionAfterPermissionWizard(
    appNavigationViewModel: AppNavigationViewModel,
    navController: NavHostController,
    pendingReferralCode: String,
) {
    val isUserInFamilyPlan = appNavigationViewModel.isUserInFamilyPlan()
    // For members the referral code goes unused, and the invite screen is skipped.
    if (isUserInFamilyPlan) {
        Timber.d("🎯 Permission wizard complete - User already in family plan, skipping invite and going to DataSelection")
        navController.navigate(Screen.DataSelection(showBack = false, isFromAuth = true)) {
            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
            launchSingleTop = true
        }
    } else {
        Timber.d("🎯 Permission wizard complete - Found pending family plan invite, navigating to Join Family Plan screen")
        // isFromAuthFlow = true marks this join screen as reached during sign-in.
        navController.navigate(Screen.JoinFamilyPlan(pendingReferralCode, isFromAuthFlow = true)) {
            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
            launchSingleTop = true
        }
    }
}
