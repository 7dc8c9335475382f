/*
 * Renders an icon button that pops the navigation back stack when tapped, taking its icon content
 * from ColdJobsDetailsScreenComposableSingletons.backIcon.
 */
package com.obrono.gcloudbackup.presentation.archive.view

import androidx.compose.material3.IconButton
import androidx.compose.runtime.Composable
import androidx.navigation.NavController

internal class ColdJobsDetailsBackButton(
    private val navController: NavController,
) : @Composable () -> Unit {

    @Composable
    override fun invoke() {
        IconButton(
            onClick = { navController.popBackStack() },
            content = ColdJobsDetailsScreenComposableSingletons.backIcon,
        )
    }
}
