package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.statistics.view.StatisticsScreen
import kotlinx.coroutines.flow.MutableStateFlow
import timber.log.Timber

/**
 * Navigation destination for the User Statistics screen.
 *
 * On navigate, sets navigateToStoreTab and pops back to the Home screen.
 *
 * @param navController Navigation controller for screen transitions
 * @param navigateToStoreTab State flow to trigger Store tab navigation on return
 */
internal class StatisticsDestination(
    private val navController: NavHostController,
    private val navigateToStoreTab: MutableStateFlow<Boolean>,
) {
    /**
     * Invoked as a composable; scope and entry are accepted but unused.
     */
    @Composable
    operator fun invoke(
        scope: AnimatedContentScope,
        entry: NavBackStackEntry,
    ) {
        // Log navigation event for debugging
        Timber.d("Navigated to User Statistics screen")

        // The flag is set before the pop, so it is already true when Home is shown again; the pop
        // keeps Home itself and discards the popped screens' state instead of saving it.
        StatisticsScreen(
            navHostController = navController,
            onNavigate = {
                // Signal home screen to navigate to Store tab
                navigateToStoreTab.value = true
                // Pop back to home screen without saving state
                navController.popBackStack(Screen.Home, inclusive = false, saveState = false)
            },
        )
    }
}
