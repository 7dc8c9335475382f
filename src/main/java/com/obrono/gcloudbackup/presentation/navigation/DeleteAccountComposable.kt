/*
 * Turns the delete-account screen into a navigation destination body that logs the arrival and
 * then renders DeleteAccountScreen with the shared NavHostController.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.settings.view.DeleteAccountScreen

import timber.log.Timber

internal class DeleteAccountComposable(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        Timber.d(message = "Navigated to Delete Account screen")
        DeleteAccountScreen(navController = navController)
    }

}
