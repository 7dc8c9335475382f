/*
 * Waits until the drawer finishes closing, then calls the archive-restore navigation callback.
 */
package com.obrono.gcloudbackup.presentation.home.view

import androidx.compose.material3.DrawerState

private suspend fun closeDrawerThenNavigateToArchiveRestore(drawerState: DrawerState, onNavigateToArchiveRestore: () -> Unit){
    drawerState.close()
    onNavigateToArchiveRestore()
}
