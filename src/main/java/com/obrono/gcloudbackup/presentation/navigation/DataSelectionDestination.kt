/*
 * Renders the data selection screen for a back stack entry. It reads the typed route arguments and
 * passes their flags, with the shared NavHostController, to DataSelectionScreen. Before rendering,
 * it logs the previous destination's route and the first fifteen frames of the current thread's
 * stack.
 */
package com.obrono.gcloudbackup.presentation.navigation


import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.toRoute

import com.obrono.gcloudbackup.presentation.data_selection.view.DataSelectionScreen

import timber.log.Timber

internal class DataSelectionDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.DataSelectionRoute(backStackEntry: NavBackStackEntry) {
        // Runs on every composition of this route, so the entry logs and the stack dump repeat on
        // each recomposition.
        Timber.d("🔍 NAVIGATION DEBUG: DataSelection screen REACHED")

        // Decodes the typed route arguments stored in this back stack entry.
        val args: Screen.DataSelection = backStackEntry.toRoute<Screen.DataSelection>()

        // This is null when no entry sits below this one, and the log then prints the text null.
        val previousDestination = navController.previousBackStackEntry?.destination?.route
        Timber.d("🔍 DataSelection ENTRY: Previous destination: '$previousDestination', isFromAuth: ${args.isFromAuth}, showBack: ${args.showBack}")

        // Log the top of the current call stack for debugging
        val stackTrace = Thread.currentThread().stackTrace.take(15)
        Timber.d("🔍 STACK TRACE: ${stackTrace.joinToString("\n") { "  at $it" }}")

        DataSelectionScreen(
            navController,
            isFromAuth = args.isFromAuth,
            showBack = args.showBack
        )
    }
}
