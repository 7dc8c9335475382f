/*
 * Supplies the statistics screen's top bar as a composable lambda built on the shared
 * BackTopAppBar.
 */
package com.obrono.gcloudbackup.presentation.statistics.view

import androidx.compose.runtime.Composable
import androidx.navigation.NavController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.components.BackTopAppBar

/**
 * The back button is always shown.
 */
internal fun statisticsAppBar(navController: NavController): @Composable () -> Unit = {
    BackTopAppBar(titleRes = R.string.nav_statistics, navController = navController, showBackButton = true)
}
