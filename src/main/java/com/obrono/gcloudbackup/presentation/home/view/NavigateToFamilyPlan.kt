/*
 * Closes the drawer, then opens the owner, member or non-member family-plan screen based on two
 * flags.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

import com.obrono.gcloudbackup.presentation.home.viewmodel.NavigationDrawerViewModel

internal suspend fun navigateToFamilyPlan(
    navigationDrawerViewModel: NavigationDrawerViewModel,
    drawerState: DrawerState,
    onNavigateToFamilyPlanOwner: () -> Unit,
    onNavigateToFamilyPlanMember: () -> Unit,
    onNavigateToFamilyPlanNonMember: () -> Unit
) {
    val hasFamilyPlan = navigationDrawerViewModel.getHasFamilyPlan()
    val isFamilyPlanOwner = navigationDrawerViewModel.getIsFamilyPlanOwner()

    // Both flags are read before this suspending close, so the route uses their pre-close values.
    drawerState.close() // Close the drawer
    // Ownership wins even when hasFamilyPlan is false. A plan without ownership goes to the member
    // screen, and neither flag goes to non-member.
    if (isFamilyPlanOwner) {
        onNavigateToFamilyPlanOwner()
    } else if (hasFamilyPlan && !isFamilyPlanOwner) {
        onNavigateToFamilyPlanMember()
    } else {
        onNavigateToFamilyPlanNonMember()
    }
}
