/*
 * Hosts the storage-permission step. Finishing closes the hosting activity, while moving on opens
 * the loading screen without its data-selection and sync controls.
 */
package com.obrono.gcloudbackup.presentation.navigation

import android.app.Activity

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.compose.ui.platform.LocalContext
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.auth.storage_permission.StoragePermissionScreen

internal class StoragePermissionComposable(
    private val navController: NavHostController
) {
    @Composable
    fun AnimatedContentScope.invoke(it: NavBackStackEntry) {
        // This is read during composition because CompositionLocal values cannot be read inside
        // the plain callbacks below.
        val context = LocalContext.current

        // If the context is not an Activity, the safe cast yields null and onFinish does nothing.
        StoragePermissionScreen(
            onFinish = {
                (context as? Activity)?.finish()
            },
            onLoading = {
                navController.navigate(Screen.LoadingScreen(showDataSelectionAndSyncControls = false)) {
                    // Removing the permission entry inclusively keeps Back on the loading screen
                    // from returning to it.
                    popUpTo<Screen.StoragePermission> { inclusive = true }
                }
            }
        )
    }

}
