/*
 * Shows the call logs restore screen and supplies it with a Hilt-provided view model.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.presentation.restore.view.CallLogsRestoreScreen
import timber.log.Timber

internal class CallLogsRestoreDestination(
    private val navController: NavHostController,
){
    @Composable
    fun AnimatedContentScope.Content(
        it: NavBackStackEntry,
    ) {
        Timber.d("Navigated to Call Logs Restore screen")
        // With no owner argument, hiltViewModel() is scoped to the current back stack entry, so
        // the view model lives only while this destination stays on the stack.
        CallLogsRestoreScreen(
            navController = navController,
            viewModel = hiltViewModel()
        )
    }
}
