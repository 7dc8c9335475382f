/*
 * Renders the cold jobs details destination: the invoke operator logs the arrival, decodes the
 * typed route from the back-stack entry, and passes only the navigation controller to the screen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute
import com.obrono.gcloudbackup.presentation.archive.view.ColdJobsDetailsScreen
import timber.log.Timber

/**
 * Keeps the controller so the screen can navigate onward.
 */
class ColdJobsDetailsDestination(private val navController: NavHostController) {
    
    @Composable
    operator fun invoke(
        backStackEntry: NavBackStackEntry
    ) {
        Timber.d("Navigated to Cold Jobs Details screen")
        
        val coldJobsDetails = backStackEntry.toRoute<Screen.ColdJobsDetails>()
        
        ColdJobsDetailsScreen(navController = navController)
    }
}
