/*
 * Renders the family plan owner screen for its route and gives it a back callback bound to the
 * shared NavHostController.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.familyplan.view.FamilyPlanScreen

import timber.log.Timber

internal class FamilyPlanDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.FamilyPlanRoute(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Family Plan screen (owner)")
        // The callback calls navigateUp, which returns to the destination below this one on the
        // back stack.
        FamilyPlanScreen(
            navigateBack = { navController.navigateUp() }
        )
    }
}
