/*
 * Top bar navigation icon: tapping it pops the controller's back stack and returns to the previous
 * destination.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class NavigationIconButton(
    private val navController: NavController
) : @Composable () -> Unit {
    @Composable
    override fun invoke() {
        IconButton(onClick = { navController.popBackStack() }) {
            ComposableSingletonsArchiveRestoreScreenKt.backIcon()
        }
    }
}
