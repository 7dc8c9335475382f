package com.obrono.gcloudbackup.presentation.auth.loading.view

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.widget.Toast
import androidx.compose.foundation.background
import androidx.compose.foundation.layout.Arrangement
import androidx.compose.foundation.layout.Box
import androidx.compose.foundation.layout.Column
import androidx.compose.foundation.layout.fillMaxSize
import androidx.compose.foundation.layout.padding
import androidx.compose.foundation.layout.size
import androidx.compose.material3.CircularProgressIndicator
import androidx.compose.material3.Icon
import androidx.compose.material3.MaterialTheme
import androidx.compose.material3.Text
import androidx.compose.runtime.Composable
import androidx.compose.runtime.LaunchedEffect
import androidx.compose.runtime.MutableState
import androidx.compose.runtime.getValue
import androidx.compose.runtime.mutableStateOf
import androidx.compose.runtime.remember
import androidx.compose.ui.Alignment
import androidx.compose.ui.Modifier
import androidx.compose.ui.graphics.Color
import androidx.compose.ui.platform.LocalContext
import androidx.compose.ui.res.stringResource
import androidx.compose.ui.text.style.TextAlign
import androidx.compose.ui.unit.dp
import androidx.hilt.navigation.compose.hiltViewModel
import androidx.lifecycle.compose.collectAsStateWithLifecycle
import androidx.navigation.NavHostController
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingEvent
import com.obrono.gcloudbackup.presentation.auth.loading.model.LoadingState
import com.obrono.gcloudbackup.presentation.auth.loading.viewmodel.EnhancedLoadingViewModel
import com.obrono.gcloudbackup.presentation.icons.getNewGcloudLogo2
import com.obrono.gcloudbackup.presentation.navigation.Screen
import com.obrono.gcloudbackup.presentation.splash.viewmodel.SplashAdViewModel
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Reusable function to show app open ad after 1s delay, then navigate on dismiss (new device flow - optimized)
 * Ensures navigation happens even if ad doesn't show or callback doesn't fire
 */
private suspend fun showNewDeviceAdThenNavigate(
    splashAdViewModel: SplashAdViewModel,
    activity: Activity,
    onNavigateToHome: () -> Unit,
    hasNavigatedToHome: MutableState<Boolean>
) {
    // Wait 1s before trying to show the ad
    delay(1000)
    Timber.d("Attempting to show App Open Ad after 1s delay (new device flow - optimized)")
    
    // Show ad - callback will fire when ad is dismissed
    splashAdViewModel.showAppOpenAdIfAvailable(activity) {
        // This callback fires when ad is dismissed
        onAdDismissed(onNavigateToHome, hasNavigatedToHome)
    }
    
    // Force navigation after 2 seconds if it hasn't happened yet
    // This ensures navigation happens even if the ad callback doesn't fire
    delay(2000)
    
    // This runs about 3s after the call began (1s + 2s). The flag is still false only if the
    // dismiss callback has not navigated yet.
    if (!hasNavigatedToHome.value) {
        Timber.d("Final timeout reached (3s total - optimized) - forcing navigation to home")
        // Set the flag before navigating so a late dismiss callback sees it and skips a second
        // navigation.
        hasNavigatedToHome.value = true
        onNavigateToHome()
    }
}

/**
 * Reusable function to show app open ad after 1s delay, then navigate on dismiss
 * Ensures navigation happens even if ad doesn't show or callback doesn't fire
 */
private suspend fun showAdThenNavigate(
    splashAdViewModel: SplashAdViewModel,
    activity: Activity,
    onNavigateToHome: () -> Unit,
    hasNavigatedToHome: MutableState<Boolean>
) {
    // Wait 1s before trying to show the ad
    delay(1000)
    Timber.d("Attempting to show App Open Ad after 1s delay (optimized)")
    // Show ad - callback will fire when ad is dismissed
    splashAdViewModel.showAppOpenAdIfAvailable(activity) {
        // This callback fires when ad is dismissed
        onAdDismissed(onNavigateToHome, hasNavigatedToHome)
    }
    // Force navigation after 2 seconds if it hasn't happened yet
    delay(2000)
    // Same fallback as the new-device flow: navigate at about 3s unless the dismiss callback
    // already did.
    if (!hasNavigatedToHome.value) {
        Timber.d("Final timeout reached (3s total - optimized) - forcing navigation to home")
        hasNavigatedToHome.value = true
        onNavigateToHome()
    }
}

/**
 * Shared callback that navigates to home only once when ad is dismissed
 */
private fun onAdDismissed(
    onNavigateToHome: () -> Unit,
    hasNavigatedToHome: MutableState<Boolean>
) {
    Timber.d("App Open Ad dismissed callback triggered - navigating to home")
    // The flag is shared with the timeout path, so whichever runs first navigates and the other
    // does nothing.
    if (!hasNavigatedToHome.value) {
        hasNavigatedToHome.value = true
        onNavigateToHome()
    }
}

private tailrec fun Context.findActivity(): Activity? = when (this) {
    is Activity -> this
    is ContextWrapper -> baseContext.findActivity()
    else -> null
}

/**
 * The first screen after start and after sign-in. The view model checks the account, this device
 * and the setup; the screen then goes on to the permission wizard, the data selection or Home
 * (after an app open ad, where ads apply), or back to Welcome when the account cannot be used.
 */
@Composable
fun EnhancedLoadingScreen(
    navController: NavHostController,
    showDataSelectionScreen: Boolean,
    isFirstTime: Boolean,
    onNavigateToWelcome: () -> Unit,
    onNavigateToDataSelection: () -> Unit,
    onNavigateToPermissionWizard: () -> Unit,
    onNavigateToHome: () -> Unit,
    viewModel: EnhancedLoadingViewModel = hiltViewModel(),
    splashAdViewModel: SplashAdViewModel = hiltViewModel()
) {
    val context = LocalContext.current
    val uiState by viewModel.uiState.collectAsStateWithLifecycle()
    val navigationEvent by viewModel.navigationEvent.collectAsStateWithLifecycle()
    val hasNavigatedToHome = remember { mutableStateOf(false) }
    val hasNavigatedAway = remember { mutableStateOf(false) }

    LaunchedEffect(Unit) {
        viewModel.onEvent(LoadingEvent.Initialize(isFirstTime = isFirstTime, showDataSelectionScreen = showDataSelectionScreen))
    }

    LaunchedEffect(navigationEvent) {
        when (val event = navigationEvent) {
            is EnhancedLoadingViewModel.NavigationEvent.ShowNotification -> {
                Toast.makeText(context, event.message, Toast.LENGTH_LONG).show()
            }
            EnhancedLoadingViewModel.NavigationEvent.NavigateToLogin -> {
                viewModel.clearNavigationEvent()
                if (!hasNavigatedAway.value) {
                    hasNavigatedAway.value = true
                    onNavigateToWelcome()
                }
            }
            null -> Unit
        }
    }

    LaunchedEffect(uiState.state, uiState.showProgress, uiState.showPermissionWizard, uiState.showDataSelectionScreen) {
        if (hasNavigatedAway.value || hasNavigatedToHome.value || uiState.state !is LoadingState.Loading || uiState.showProgress) {
            return@LaunchedEffect
        }
        when {
            uiState.showPermissionWizard -> {
                hasNavigatedAway.value = true
                navController.navigate(Screen.PermissionWizard(needsDataSelection = uiState.showDataSelectionScreen)) {
                    popUpTo(Screen.LoadingScreen::class) { inclusive = true }
                    launchSingleTop = true
                }
            }
            uiState.showDataSelectionScreen -> {
                hasNavigatedAway.value = true
                onNavigateToDataSelection()
            }
            else -> {
                val activity = context.findActivity()
                if (activity == null) {
                    hasNavigatedToHome.value = true
                    onNavigateToHome()
                } else if (uiState.isCreateNewDevice) {
                    showNewDeviceAdThenNavigate(splashAdViewModel, activity, onNavigateToHome, hasNavigatedToHome)
                } else {
                    showAdThenNavigate(splashAdViewModel, activity, onNavigateToHome, hasNavigatedToHome)
                }
            }
        }
    }

    Box(
        modifier = Modifier
            .fillMaxSize()
            .background(MaterialTheme.colorScheme.background),
        contentAlignment = Alignment.Center
    ) {
        Column(
            horizontalAlignment = Alignment.CenterHorizontally,
            verticalArrangement = Arrangement.spacedBy(24.dp),
            modifier = Modifier.padding(32.dp)
        ) {
            Icon(getNewGcloudLogo2(), contentDescription = stringResource(R.string.cd_logo), tint = Color.Unspecified, modifier = Modifier.size(96.dp))
            if (uiState.state is LoadingState.NoConnection) {
                Text(
                    text = stringResource(R.string.no_internet_connection_available),
                    style = MaterialTheme.typography.bodyLarge,
                    textAlign = TextAlign.Center
                )
                if (uiState.isRetrying) {
                    CircularProgressIndicator(modifier = Modifier.size(24.dp), strokeWidth = 2.dp)
                }
            } else {
                CircularProgressIndicator()
                Text(
                    text = stringResource(R.string.loading_preparing_account),
                    style = MaterialTheme.typography.bodyMedium,
                    color = MaterialTheme.colorScheme.onSurfaceVariant,
                    textAlign = TextAlign.Center
                )
            }
        }
    }
}
