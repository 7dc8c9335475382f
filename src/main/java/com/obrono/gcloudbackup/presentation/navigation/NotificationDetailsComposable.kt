/*
 * Renders one notification's details as a navigation destination. It reads the notification id
 * from the typed route and, on the store action, raises the shared store-tab flag and returns to
 * Home.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.obrono.gcloudbackup.presentation.notifications.view.NotificationDetailsScreen

import kotlinx.coroutines.flow.MutableStateFlow

import timber.log.Timber

internal class NotificationDetailsComposable(
    private val navController: NavHostController,
    private val navigateToStoreTab: MutableStateFlow<Boolean>
) {
    @Composable
    fun AnimatedContentScope.invoke(backStackEntry: NavBackStackEntry) {
        Timber.d(message = "Navigated to Notification Details screen")

        // toRoute rebuilds the typed Screen.NotificationDetailsScreen object from this entry's
        // arguments, and that object is where notificationId comes from.
        val screenData = backStackEntry.toRoute<Screen.NotificationDetailsScreen>()

        // The store callback sets the flag before popping, so the flag already holds true once the
        // stack is back at Home; inclusive = false keeps Home, and saveState = false drops the
        // popped screens' state.
        NotificationDetailsScreen(
            navController = navController,
            notificationId = screenData.notificationId,
            onNavigateToStore = {
                navigateToStoreTab.value = true
                navController.popBackStack(
                    Screen.Home,
                    inclusive = false,
                    saveState = false
                )
            }
        )
    }

}
