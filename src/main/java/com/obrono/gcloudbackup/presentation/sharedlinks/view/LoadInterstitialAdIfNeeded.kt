/*
 * Starts an interstitial ad load only when ads are enabled and a manager exists. It skips the load
 * while an ad is already loaded or loading, so repeated calls do not stack loads.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.view

import android.content.Context

import androidx.compose.runtime.State

import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.InterstitialAdState

internal fun loadInterstitialAdIfNeeded(
    adMobManager: AdMobManager?,
    context: Context,
    shouldShowAds: State<Boolean>,
    interstitialAdState: State<InterstitialAdState>
) {
    // The states are read once per call, so changing them later does not trigger a load by itself.
    if (shouldShowAds.value && adMobManager != null &&
        !interstitialAdState.value.isLoaded &&
        !interstitialAdState.value.isLoading
    ) {
        adMobManager.loadInterstitialAd(context)
    }
}
