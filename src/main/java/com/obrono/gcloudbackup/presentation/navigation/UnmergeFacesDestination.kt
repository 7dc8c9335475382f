/*
 * Shows the unmerge-faces screen. On back it sets personListNeedsRefresh on every back stack entry
 * and then pops, so the edit-person screen sees the flag through its StateFlow.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.ai.view.UnmergeFacesScreen
import timber.log.Timber

internal class UnmergeFacesDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Unmerge Faces screen")
        UnmergeFacesScreen(
            onBack = { 
                // Flag every back stack entry so the person list refreshes
                navController.currentBackStack.value.forEach { 
                    // The entry being popped is flagged too. Entries that never read this key are
                    // left unchanged in effect.
                    it.savedStateHandle["personListNeedsRefresh"] = true
                }
                navController.popBackStack() 
            }
        )
    }
}
