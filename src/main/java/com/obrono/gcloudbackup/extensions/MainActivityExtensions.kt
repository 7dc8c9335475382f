/*
 * Shows the app's navigation host only once its starting screen is known. The start destination
 * and a ready flag are read as Compose state from a Hilt-provided MainActivityViewModel. Which
 * destination was picked is logged, and AppNavigation is composed only when both values are set;
 * until then nothing is drawn.
 */
package com.obrono.gcloudbackup.extensions

import androidx.activity.ComponentActivity
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.collectAsState
import androidx.compose.runtime.getValue
import androidx.hilt.navigation.compose.hiltViewModel
import com.obrono.gcloudbackup.presentation.MainActivityViewModel
import com.obrono.gcloudbackup.presentation.navigation.AppNavigation
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import timber.log.Timber

/**
 * AppNavigation with cache-aware starting destination
 * Shown once the view model is ready and has a start destination
 */
@Composable
fun ComponentActivity.CacheAwareAppNavigation(
    connectivityManager: NetworkConnectivityManager,
    accountErrorManager: AccountErrorManager
) {
    val viewModel = hiltViewModel<MainActivityViewModel>()
    val startDestination by viewModel.startDestination.collectAsState()
    val isReady by viewModel.isReady.collectAsState()

    // Log which start destination was chosen
    LaunchedEffect(startDestination) {
        // This reruns each time startDestination changes, so a later switch from the loading
        // screen to home is logged too.
        when {
            startDestination is Screen.Home -> {
                Timber.d("CacheAwareNavigation: 🚀 CACHE HIT - Skipping loading screen")
            }
            startDestination is Screen.LoadingScreen -> {
                Timber.d("CacheAwareNavigation: ⏳ CACHE MISS - Showing loading screen")
            }
            else -> {
                // This branch covers every other screen, and also null before the view model has
                // picked one.
                Timber.d("CacheAwareNavigation: 📱 Starting at: $startDestination")
            }
        }
    }

    // The null check guards the !! below; Kotlin cannot smart-cast startDestination because it is
    // a delegated property.
    if (isReady && startDestination != null) {
        AppNavigation(
            connectivityManager = connectivityManager,
            accountErrorManager = accountErrorManager,
            startDestination = startDestination!!
        )
    }
}
