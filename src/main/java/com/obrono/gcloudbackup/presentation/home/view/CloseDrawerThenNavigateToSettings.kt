/*
 * Waits until the drawer finishes closing, then calls the settings navigation callback.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerThenNavigateToSettings(drawerState: DrawerState, onNavigateToSettings: () -> Unit){
    drawerState.close()
    onNavigateToSettings()
}
