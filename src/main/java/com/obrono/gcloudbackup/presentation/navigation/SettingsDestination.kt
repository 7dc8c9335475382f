/*
 * Renders the settings screen with the shared NavHostController and one callback per sub-screen.
 * Each callback navigates to the matching Screen route.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController

import com.obrono.gcloudbackup.presentation.settings.view.SettingsScreen

import timber.log.Timber

internal class SettingsDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.SettingsRoute(backStackEntry: NavBackStackEntry) {
        Timber.d("Navigated to Settings screen")
        // These navigate calls pass no popUpTo or launchSingleTop options, so each one adds an
        // entry above Settings and back returns here.
        SettingsScreen(
            navController,
            navigateToBackupSchedule = { navController.navigate(route = Screen.BackupScheduleScreen) },
            navigateToBackupSettings = { navController.navigate(route = Screen.BackupSettingsScreen) },
            navigateToPermissions = { navController.navigate(route = Screen.PermissionManagement) },
            navigateToAbout = { navController.navigate(route = Screen.AboutScreen) },
            navigateToLanguage = { navController.navigate(route = Screen.LanguageSelectionScreen) }
        )
    }
}
