package com.obrono.gcloudbackup.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.runtime.setValue
import androidx.compose.ui.platform.LocalContext
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import com.obrono.gcloudbackup.GCloudApp
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Reusable wrapper that refreshes screen data when connectivity is restored.
 *
 * @param onConnectionRestored Lambda to call when connection is re-established
 * @param debounceMs Minimum time between refresh calls (default 1000ms)
 * @param content The actual screen content to wrap
 */
@Composable
fun ConnectivityAwareScreen(
    onConnectionRestored: () -> Unit,
    debounceMs: Long = 1000L,
    content: @Composable () -> Unit
) {
    val context = LocalContext.current
    val connectivityManager = remember {
        (context.applicationContext as GCloudApp).networkConnectivityManager
    }

    val isConnected by connectivityManager.isConnected().collectAsStateWithLifecycle()
    // Seeded from the first value, so opening the screen while online never triggers a refresh.
    var wasDisconnected by remember { mutableStateOf(!isConnected) }
    var lastRefreshTime by remember { mutableStateOf(0L) }

    // Detect disconnected → connected transition
    LaunchedEffect(isConnected) {
        val currentTime = System.currentTimeMillis()

        // A restoration within debounceMs of the previous refresh is dropped, not deferred,
        // because wasDisconnected is still reset below.
        if (wasDisconnected &&
            isConnected &&
            (currentTime - lastRefreshTime) > debounceMs) {

            Timber.d("ConnectivityAwareScreen: Connection restored, triggering refresh")
            // If connectivity changes during this wait, the effect restarts and cancels this run,
            // so no refresh happens and lastRefreshTime stays unchanged.
            delay(500)
            onConnectionRestored()
            lastRefreshTime = currentTime
        }

        // Track last state
        wasDisconnected = !isConnected
    }

    // Render wrapped content
    content()
}
