/*
 * Supplies the shared-links screen's top bar by passing the screen title resource and the stored
 * NavController to BackTopAppBar.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar

internal class SharedLinksBackBar(private val navController: NavController) {
    @Composable
    operator fun invoke() {
        BackTopAppBar(titleRes = R.string.shared_links_title, navController = navController)
    }
}
