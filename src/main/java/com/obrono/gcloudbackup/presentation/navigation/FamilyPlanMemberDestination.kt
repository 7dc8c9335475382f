/*
 * Renders the family plan member screen for its route and logs each arrival. It gives the screen a
 * back callback that calls navigateUp on the shared NavHostController.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.familyplan.view.FamilyPlanMemberScreen

import timber.log.Timber

internal class FamilyPlanMemberDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.FamilyPlanMemberRoute(backStackEntry: NavBackStackEntry) {
        // This sits in the composable body, so each recomposition logs the message again.
        Timber.d("Navigated to Family Plan Member screen")
        FamilyPlanMemberScreen(
            navigateBack = { navController.navigateUp() }
        )
    }
}
