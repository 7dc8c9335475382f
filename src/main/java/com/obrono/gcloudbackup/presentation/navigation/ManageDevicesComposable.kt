/*
 * Renders the device-management screen as a navigation destination, logging each arrival before
 * handing the shared NavHostController to ManageDevicesScreen.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.devices.view.ManageDevicesScreen

import timber.log.Timber

internal class ManageDevicesComposable(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        Timber.d(message = "Navigated to Manage Devices screen")
        ManageDevicesScreen(navController = navController)
    }

}
