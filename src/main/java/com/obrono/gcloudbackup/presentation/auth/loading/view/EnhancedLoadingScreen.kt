package com.obrono.gcloudbackup.presentation.auth.loading.view

import android.app.Activity
import androidx.compose.runtime.MutableState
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
