/*
 * Waits until the drawer finishes closing, then calls the restore navigation callback.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerThenNavigateToRestore(drawerState: DrawerState, onNavigateToRestore: () -> Unit) {
    drawerState.close()
    onNavigateToRestore()
}
