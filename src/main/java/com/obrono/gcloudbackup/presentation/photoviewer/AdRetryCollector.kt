/*
 * Reacts to interstitial ad states by reloading the ad after an error. States whose error is null
 * are ignored.
 */
package com.obrono.gcloudbackup.presentation.photoviewer

import android.content.Context

import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.InterstitialAdState

import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class AdRetryCollector(
    private val adMobManager: AdMobManager,
    private val context: Context
) : FlowCollector<InterstitialAdState> {
    override suspend fun emit(state: InterstitialAdState) {
        // On a failed ad load, wait and request a new interstitial
        state.error?.let { error ->
            Timber.e("PhotoViewerScreen: Ad error: $error, will retry in 3 seconds")
            // This emit suspends for 3000 ms, so the collecting coroutine handles no other state
            // until the wait and the reload call finish.
            delay(3000)
            adMobManager.loadInterstitialAd(context)
        }
    }
}
