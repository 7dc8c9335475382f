/*
 * Renders the notification list as a destination and turns its back action into a jump to Home
 * with the store-tab flag raised.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.notifications.view.NotificationScreen

import kotlinx.coroutines.flow.MutableStateFlow

import timber.log.Timber

internal class NotificationScreenComposable(
    private val navController: NavHostController,
    private val navigateToStoreTab: MutableStateFlow<Boolean>
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        Timber.d(message = "Navigated to Notification screen")
        // Back does not pop a single entry here: like the store action on the details screen, it
        // sets navigateToStoreTab to true and unwinds the stack to Home, keeping Home and
        // discarding the removed entries' saved state.
        NotificationScreen(
            navController = navController,
            onBack = {
                navigateToStoreTab.value = true
                navController.popBackStack(
                    Screen.Home,
                    inclusive = false,
                    saveState = false
                )
            },
        )
    }

}
