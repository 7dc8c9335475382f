/*
 * Waits until the drawer finishes closing, then calls the earn-space navigation callback.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerThenNavigateToEarnSpace(drawerState: DrawerState, onNavigateToEarnSpace: () -> Unit) {
    drawerState.close()
    onNavigateToEarnSpace()
}
