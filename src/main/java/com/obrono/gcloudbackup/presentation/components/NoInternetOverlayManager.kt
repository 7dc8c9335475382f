/*
 * Shows a no-internet overlay over the current navigation destination only while the connectivity
 * flow reports no connection. ConditionalNoInternetOverlay collects connectivity and the current
 * route, hands the route to a manager view model that decides visibility and back-button display,
 * and forwards those flags to NoInternetOverlayWithBackButton, which maps them onto
 * NoInternetOverlay.
 */
package com.obrono.gcloudbackup.presentation.components

import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.getValue
import androidx.compose.runtime.remember
import androidx.compose.ui.Modifier
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavController
import androidx.navigation.compose.currentBackStackEntryAsState
import com.obrono.gcloudbackup.util.NetworkConnectivityManager

@Composable
fun ConditionalNoInternetOverlay(
    navController: NavController,
    connectivityManager: NetworkConnectivityManager,
    overrideRoute: String? = null,
    modifier: Modifier = Modifier
) {
    val isConnected by connectivityManager.isConnected().collectAsStateWithLifecycle()

    // Returning here skips every later call, so the view models, route tracking and effect are
    // only set up while offline; a reconnect drops them from composition.
    if (isConnected) {
        return
    }

    // ViewModel for managing overlay visibility
    val overlayManagerViewModel: NoInternetOverlayManagerViewModel = hiltViewModel()

    // ViewModel for overlay actions
    val overlayViewModel: NoInternetOverlayViewModel = hiltViewModel()

    // Get current route; "Home" routes are replaced by the override route when one is given
    val backStackEntry by navController.currentBackStackEntryAsState()
    // A route containing "Home", such as "HomeScreen" with overrideRoute "Settings", becomes
    // "Settings"; without an override it stays as is, and with no back stack entry it is null.
    val route = backStackEntry?.destination?.route?.let {
        if (it.contains("Home") && overrideRoute != null) overrideRoute else it
    }

    // Get overlay visibility state from manager ViewModel
    val shouldShowOverlay by overlayManagerViewModel.shouldShowOverlay.collectAsStateWithLifecycle()
    val showBackButton by overlayManagerViewModel.showBackButton.collectAsStateWithLifecycle()

    // When route changes, reset overlay visibility
    LaunchedEffect(route) {
        // isConnected is always false here because the connected case returned above.
        overlayManagerViewModel.updateOverlayVisibility(
            currentRoute = route,
            isConnected = isConnected
        )
    }

    // Define actions
    val onBackClick: () -> Unit = remember(navController) {
        { navController.popBackStack() }
    }

    // Render the overlay
    NoInternetOverlayWithBackButton(
        showOverlay = shouldShowOverlay,
        showBackButton = showBackButton,
        onBackClick = onBackClick,
        overlayViewModel = overlayViewModel,
        modifier = modifier
    )
}

@Composable
fun NoInternetOverlayWithBackButton(
    showOverlay: Boolean,
    showBackButton: Boolean,
    onBackClick: () -> Unit,
    overlayViewModel: NoInternetOverlayViewModel,
    modifier: Modifier = Modifier
) {
    NoInternetOverlay(
        showOverlay = showOverlay,
        onBackClick = remember { { } },
        showBackButton = showBackButton,
        onBackButtonClick = if (showBackButton) onBackClick else null,
        modifier = modifier,
        overlayViewModel = overlayViewModel,
    )
}
