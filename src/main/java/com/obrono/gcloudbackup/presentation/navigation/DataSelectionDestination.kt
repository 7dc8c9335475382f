package com.obrono.gcloudbackup.presentation.navigation

import android.os.Bundle

import androidx.compose.animation.AnimatedContentScope
import androidx.compose.runtime.Composable
import androidx.navigation.NavBackStackEntry
import androidx.navigation.NavHostController
import androidx.navigation.serialization.decodeArguments

import com.obrono.gcloudbackup.presentation.data_selection.view.DataSelectionScreen

import timber.log.Timber

internal class DataSelectionDestination(
    private val navController: NavHostController,
) {
    @Composable
    fun AnimatedContentScope.DataSelectionRoute(backStackEntry: NavBackStackEntry) {
        Timber.d("🔍 NAVIGATION DEBUG: DataSelection screen REACHED")

        // A null bundle is replaced by an empty one so decoding still runs instead of failing on a
        // null argument set.
        val arguments = backStackEntry.arguments ?: Bundle()
        // Each argument is decoded with the NavType its destination declared, so custom types read
        // back as they were written.
        val typeMap = backStackEntry.destination.arguments.mapValues { it.value.type }
        val args: Screen.DataSelection = decodeArguments(
            Screen.DataSelection.serializer(),
            arguments,
            typeMap
        )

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
