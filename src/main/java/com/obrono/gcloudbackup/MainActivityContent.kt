/*
 * Builds the main activity's Compose screen by styling the navigation bar for the current theme
 * and reading startup and update state from two Hilt-provided view models. It starts one update
 * check on entry, shows a spinner until the view model reports ready, and then hands the start
 * destination to the navigation graph. A force-update overlay and an update-ready snackbar sit on
 * top of that content, each driven by its own state flow.
 */
package com.obrono.gcloudbackup

import android.util.Log
import androidx.compose.foundation.isSystemInDarkTheme
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Surface
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.SideEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.platform.LocalView
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.MainActivityViewModel
import com.obrono.gcloudbackup.presentation.components.ForceUpdateOverlay
import com.obrono.gcloudbackup.presentation.components.ForceUpdateViewModel
import com.obrono.gcloudbackup.presentation.components.UpdateReadySnackbar
import com.obrono.gcloudbackup.presentation.navigation.AppNavigation
import com.obrono.gcloudbackup.ui.theme.configureNavigationBarForActivity

@Composable
internal fun MainActivityContent(activity: MainActivity) {
    // Configure navigation bar appearance
    val isDarkTheme = isSystemInDarkTheme()
    val view = LocalView.current
    // SideEffect runs after every successful composition, so the bar is restyled again whenever
    // the system theme flips and isDarkTheme changes.
    SideEffect {
        configureNavigationBarForActivity(
            activity = activity,
            isDark = isDarkTheme
        )
    }

    Surface(modifier = Modifier.fillMaxSize()) {
        val viewModel: MainActivityViewModel = hiltViewModel()
        // Each collectAsState turns a flow into state, so a new value from the view model
        // recomposes this block.
        val startDestination by viewModel.startDestination.collectAsState()
        val isReady by viewModel.isReady.collectAsState()
        val showUpdateReadySnackbar by viewModel.showUpdateReadySnackbar.collectAsState()
        val forceUpdateViewModel: ForceUpdateViewModel = hiltViewModel()
        val showForceUpdate by forceUpdateViewModel.showForceUpdate.collectAsState()

        // Keyed on Unit, this runs once when the content enters composition and is not restarted
        // by later recompositions.
        LaunchedEffect(Unit) {
            viewModel.checkForUpdatesOnStart(activity)
        }

        // Debug logs for readiness and start destination changes
        LaunchedEffect(isReady) {
            // Also fires for the initial value, so the first log shows the starting readiness,
            // usually false.
            Log.d("MainActivity", "🎨 isReady state changed: $isReady")
        }

        LaunchedEffect(startDestination) {
            Log.d("MainActivity", "🎨 startDestination changed to: $startDestination")
        }

        if (!isReady) {
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.Center
            ) {
                CircularProgressIndicator()
            }
            // Logging here sits in the composable body, so it repeats on every recomposition while
            // not ready.
            Log.d("MainActivity", "🎨 Showing loading indicator, isReady = false")
        }

        if (isReady) {
            Log.d("MainActivity", "🎨 isReady = true, showing navigation")
            // When ready but startDestination is still null, nothing is drawn beyond the empty
            // surface.
            startDestination?.let {
                AppNavigation(
                    startDestination = it,
                    connectivityManager = activity.networkConnectivityManager,
                    accountErrorManager = activity.accountErrorManager
                )
            }
        }

        // Force update overlay
        ForceUpdateOverlay(
            visible = showForceUpdate,
            onUpdateClick = remember(forceUpdateViewModel) {
                { forceUpdateViewModel.onUpdateClicked() }
            }
        )

        // Update ready snackbar
        if (showUpdateReadySnackbar) {
            // Declared after the overlay, so in the surface's stacked layout the snackbar draws
            // above it, pinned to the bottom centre.
            Box(
                modifier = Modifier.fillMaxSize(),
                contentAlignment = Alignment.BottomCenter
            ) {
                // Both actions are handed straight to the main view model, which owns the restart
                // and the snackbar's visibility.
                UpdateReadySnackbar(
                    onRestart = { viewModel.restartForUpdate() },
                    onDismiss = { viewModel.dismissUpdateSnackbar() }
                )
            }
        }
    }
}
