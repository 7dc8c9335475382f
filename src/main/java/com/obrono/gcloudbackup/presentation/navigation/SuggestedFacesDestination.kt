package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.ai.view.SuggestedFacesScreen
import timber.log.Timber

internal class SuggestedFacesDestination(private val navController: NavHostController) {
    @Composable
    operator fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Suggested Faces screen")
        // No route arguments are read here; a merge flags every entry on the stack, as unmerge's back does,
        // so the person page and People reload on return.
        SuggestedFacesScreen(
            onBack = { navController.popBackStack() },
            onFacesMerged = { navController.currentBackStack.value.forEach { it.savedStateHandle["personListNeedsRefresh"] = true } }
        )
    }
}
