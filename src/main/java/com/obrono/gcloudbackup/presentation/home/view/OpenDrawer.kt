/*
 * Suspends until the given navigation drawer finishes opening.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun openDrawer(drawerState: DrawerState) {
    drawerState.open()
}
