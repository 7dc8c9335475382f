/*
 * Works like the DataSelection variant, but members land on Home and JoinFamilyPlan gets
 * isFromAuthFlow = false. It suspends on the membership check, so it must be called from a
 * coroutine. Each branch clears PermissionWizard inclusively, so back navigation cannot reopen the
 * wizard.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.navigation.NavHostController

import timber.log.Timber

internal suspend fun navigateToHomeAfterPermissionWizard(
    viewModel: AppNavigationViewModel,
    navController: NavHostController,
    pendingReferralCode: String,
) {
    val isUserInFamilyPlan = viewModel.isUserInFamilyPlan()
    // For members the pending code is dropped without being shown.
    if (isUserInFamilyPlan) {
        Timber.d("🎯 Permission wizard complete - User already in family plan, skipping invite and going to Home")
        navController.navigate(Screen.Home) {
            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
            launchSingleTop = true
        }
    } else {
        Timber.d("🎯 Permission wizard complete - Found pending family plan invite, navigating to Join Family Plan screen")
        // isFromAuthFlow = false separates this entry from the sign-in path, which passes true.
        navController.navigate(Screen.JoinFamilyPlan(pendingReferralCode, isFromAuthFlow = false)) {
            popUpTo(Screen.PermissionWizard::class) { inclusive = true }
            launchSingleTop = true
        }
    }
}
