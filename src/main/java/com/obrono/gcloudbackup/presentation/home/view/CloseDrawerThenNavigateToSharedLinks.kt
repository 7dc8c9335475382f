/*
 * Calls the shared-links navigation callback only after the suspending drawer close returns.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerThenNavigateToSharedLinks(
    drawerState: DrawerState,
    onNavigateToSharedLinks: () -> Unit
) {
    drawerState.close()
    onNavigateToSharedLinks()
}
