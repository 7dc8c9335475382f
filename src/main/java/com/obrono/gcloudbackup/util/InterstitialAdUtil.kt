/*
 * Gates an AdMobManager interstitial ad so it is loaded and shown only when AdsConfig allows ads
 * and the user is authenticated, and reports each outcome through optional callbacks. A collector
 * started in init copies the manager's loading, loaded and error values into a local state flow,
 * while adShown is set only here, after a successful show. Loading launches a coroutine that
 * starts the manager load and suspends until the manager reports a loaded ad or an error. Showing
 * checks the mirrored isLoaded right away, then does its authentication check and the real show in
 * a coroutine, and loadAndShowInterstitialAd runs a show only from the load success callback.
 */
package com.obrono.gcloudbackup.util

import android.content.Context
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * As a singleton, every injection point shares one scope, one mirroring collector and one adState.
 */
@Singleton
class InterstitialAdUtil @Inject constructor(
    private val adMobManager: AdMobManager,
    private val authRepository: AuthRepository
) {
    
    /**
     * SupervisorJob keeps a failed launch from cancelling the scope and with it the init
     * collector, and Dispatchers.Main means callbacks fired from launched work run on the main
     * thread.
     */
    private val coroutineScope = CoroutineScope(SupervisorJob() + Dispatchers.Main)
    
    // Combined state for all interstitial ad operations
    private val _adState = MutableStateFlow(InterstitialAdUtilState())
    val adState: StateFlow<InterstitialAdUtilState> = _adState.asStateFlow()
    
    init {
        // Mirror the AdMobManager loading state, keeping our own adShown flag
        coroutineScope.launch {
            // Only three fields are copied into the existing value, so adShown survives manager
            // updates until resetAdState or clearAds replaces the whole state.
            adMobManager.interstitialAdState.collect { adMobState ->
                _adState.value = _adState.value.copy(
                    isLoading = adMobState.isLoading,
                    isLoaded = adMobState.isLoaded,
                    error = adMobState.error
                )
            }
        }
    }
    
    /**
     * Load an interstitial ad with authentication status check
     */
    fun loadInterstitialAd(
        context: Context,
        onLoadSuccess: (() -> Unit)? = null,
        onLoadFailed: ((String) -> Unit)? = null
    ) {
        // Check if ads are enabled
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("InterstitialAdUtil: Ads are disabled, skipping interstitial ad load")
            // In this path the callback runs at once on the caller's thread before the method
            // returns, while every other outcome is reported later from the coroutine.
            onLoadFailed?.invoke("Ads are disabled")
            return
        }
        
        Timber.d("InterstitialAdUtil: Starting to load interstitial ad")
        coroutineScope.launch {
            try {
                val isAuthenticated = authRepository.isAuthenticated()
                Timber.d("InterstitialAdUtil: User authenticated: $isAuthenticated")
                
                if (isAuthenticated) {
                    Timber.d("InterstitialAdUtil: Loading interstitial ad")
                    // The first call below suspends until a manager state has isLoaded true or a
                    // non-null error, and it checks the current value too. For example, if an ad
                    // from an earlier load is still loaded, it returns at once and reports
                    // success.
                    adMobManager.loadInterstitialAd(context)
                    
                    // Observe ad loading state
                    adMobManager.interstitialAdState.first { it.isLoaded || it.error != null }.let { adState ->
                        if (adState.isLoaded) {
                            Timber.d("InterstitialAdUtil: Ad loaded successfully")
                            onLoadSuccess?.invoke()
                        } else {
                            // A state chosen because its error is non-null reports that text, and
                            // the fallback only applies if the error is null.
                            Timber.e("InterstitialAdUtil: Ad failed to load: ${adState.error}")
                            onLoadFailed?.invoke(adState.error ?: "Unknown error")
                        }
                    }
                } else {
                    Timber.d("InterstitialAdUtil: User not authenticated, skipping interstitial ad load")
                    onLoadFailed?.invoke("User not authenticated")
                }
            } catch (e: Exception) {
                // This catch covers failures from the authentication check, the load call and the
                // wait, and it passes the exception message with a prefix.
                Timber.e(e, "InterstitialAdUtil: Error checking authentication status for ad loading")
                onLoadFailed?.invoke("Authentication error: ${e.message}")
            }
        }
    }
    
    /**
     * Show an interstitial ad with authentication status check and callback handling
     */
    fun showInterstitialAd(
        activity: android.app.Activity,
        onAdShown: (() -> Unit)? = null,
        onAdDismissed: (() -> Unit)? = null,
        onAdNotReady: (() -> Unit)? = null
    ): Boolean {
        // Check if ads are enabled
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("InterstitialAdUtil: Ads are disabled, skipping interstitial ad show")
            // Both callbacks fire in this order, so a caller that only continues its flow on
            // dismissal still goes on when no ad can appear.
            onAdDismissed?.invoke()
            onAdNotReady?.invoke()
            return false
        }
        
        // The check reads the mirrored state, which is updated by the init collector rather than
        // by reading the manager directly.
        if (!_adState.value.isLoaded) {
            Timber.d("InterstitialAdUtil: No ad loaded, cannot show")
            onAdDismissed?.invoke()
            onAdNotReady?.invoke()
            return false
        }
        
        Timber.d("InterstitialAdUtil: Attempting to show interstitial ad")
        // From here on every outcome is reported through callbacks, and onAdNotReady is never
        // called on these later paths.
        coroutineScope.launch {
            try {
                val isAuthenticated = authRepository.isAuthenticated()
                Timber.d("InterstitialAdUtil: User authenticated for ad show: $isAuthenticated")
                
                if (isAuthenticated) {
                    // The callbacks are registered before the show call so that the manager has
                    // them in place for the shown and dismissed events.
                    Timber.d("InterstitialAdUtil: Setting up ad callbacks")
                    // Set up ad dismissal callback
                    adMobManager.setVideoControlCallbacks(
                        onAdShown = {
                            Timber.d("InterstitialAdUtil: Interstitial ad shown")
                            onAdShown?.invoke()
                        },
                        onAdDismissed = {
                            Timber.d("InterstitialAdUtil: Interstitial ad dismissed, calling onAdDismissed callback")
                            onAdDismissed?.invoke()
                        }
                    )
                    
                    Timber.d("InterstitialAdUtil: Calling showInterstitialAdIfAvailable")
                    val shown = adMobManager.showInterstitialAdIfAvailable(activity)
                    Timber.d("InterstitialAdUtil: showInterstitialAdIfAvailable returned: $shown")
                    if (shown) {
                        Timber.d("InterstitialAdUtil: Interstitial ad shown successfully")
                        // Update state to reflect that ad was shown
                        _adState.value = _adState.value.copy(adShown = true)
                    } else {
                        // When the manager declines to show, the registered callbacks are cleared
                        // and dismissal is reported directly so the caller is not left waiting.
                        Timber.d("InterstitialAdUtil: Interstitial ad not available or already showing")
                        // Clear callbacks and immediately call onAdDismissed since the ad wasn't actually shown
                        adMobManager.clearVideoControlCallbacks()
                        Timber.d("InterstitialAdUtil: Calling onAdDismissed callback immediately since ad wasn't shown")
                        onAdDismissed?.invoke()
                    }
                } else {
                    // Here nothing was registered with the manager, so only onAdDismissed is
                    // called.
                    Timber.d("InterstitialAdUtil: User not authenticated, skipping interstitial ad show")
                    onAdDismissed?.invoke()
                }
            } catch (e: Exception) {
                // Callbacks are cleared because the failure may come after
                // setVideoControlCallbacks already ran.
                Timber.e(e, "InterstitialAdUtil: Error checking authentication status for ad showing")
                // Clear callbacks and call onAdDismissed immediately on error
                adMobManager.clearVideoControlCallbacks()
                onAdDismissed?.invoke()
            }
        }
        // True means only that the show was started. The authentication check and the real show
        // happen later, and a failure there still shows up through onAdDismissed.
        return true
    }
    
    /**
     * Load and show an interstitial ad in one call
     */
    fun loadAndShowInterstitialAd(
        context: android.content.Context,
        activity: android.app.Activity,
        onAdShown: (() -> Unit)? = null,
        onAdDismissed: (() -> Unit)? = null,
        onAdFailed: ((String) -> Unit)? = null
    ) {
        // Load failures, including disabled ads, come back as onAdFailed with a prefix. The show
        // passes no onAdNotReady and drops its Boolean result, so if a show does not happen the
        // caller only learns of it through onAdDismissed.
        loadInterstitialAd(
            context = context,
            onLoadSuccess = {
                showInterstitialAd(activity, onAdShown, onAdDismissed)
            },
            onLoadFailed = { error ->
                onAdFailed?.invoke("Failed to load ad: $error")
            }
        )
    }
    
    /**
     * Check if an ad is currently loaded and ready to show
     */
    fun isAdLoaded(): Boolean = _adState.value.isLoaded
    
    /**
     * Check if an ad is currently loading
     */
    fun isLoading(): Boolean = _adState.value.isLoading
    
    /**
     * Check if an ad was shown
     */
    fun wasAdShown(): Boolean = _adState.value.adShown
    
    /**
     * Reset the ad state to its defaults
     */
    fun resetAdState() {
        // This clears adShown too, and the init collector will overwrite the three mirrored fields
        // on the manager's next emission.
        _adState.value = InterstitialAdUtilState()
    }
    
    /**
     * Clear any loaded ads
     */
    fun clearAds() {
        // The manager is cleared first, and then the local state goes back to its defaults.
        adMobManager.clearAds()
        resetAdState()
    }
}
