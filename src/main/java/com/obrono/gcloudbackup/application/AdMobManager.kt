/*
 * Loads, caches and shows two kinds of full-screen Google Mobile Ads, an app open ad and an
 * interstitial, and each step is gated by AdsConfig.shouldShowAds() and, for loading, by
 * ConsentManager.canRequestAds(). Each kind runs load, then a cached ad reference, then show with
 * a FullScreenContentCallback that clears the reference on dismissal or failure, and each
 * publishes its progress through its own StateFlow. Both kinds share isShowingAd, which blocks a
 * new show while a shown ad is on screen. The app open ad is also limited by a per-session flag
 * and a 30-second interval measured from its last dismissal, and it reloads itself after
 * dismissal, while the interstitial must be reloaded by the caller.
 */
package com.obrono.gcloudbackup.application

import android.app.Activity
import android.content.Context
import com.google.android.gms.ads.AdError
import com.google.android.gms.ads.FullScreenContentCallback
import com.google.android.gms.ads.LoadAdError
import com.google.android.gms.ads.MobileAds
import com.google.android.gms.ads.appopen.AppOpenAd
import com.google.android.gms.ads.interstitial.InterstitialAd
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * As a singleton, one instance holds the cached ads, the session flag and the video callbacks
 * across every caller that injects it.
 */
@Singleton
class AdMobManager @Inject constructor(
    private val consentManager: ConsentManager,
) {

    /**
     * Every transition assigns a fresh AppOpenAdState rather than copying, so an earlier error or
     * loaded flag is not carried into the next state.
     */
    private val _appOpenAdState = MutableStateFlow(AppOpenAdState())
    val appOpenAdState: StateFlow<AppOpenAdState> = _appOpenAdState.asStateFlow()

    private val _interstitialAdState = MutableStateFlow(InterstitialAdState())
    val interstitialAdState: StateFlow<InterstitialAdState> = _interstitialAdState.asStateFlow()

    /**
     * Holds the loaded ad until it is used, and is set to null on dismissal, show failure, load
     * failure or clearAds.
     */
    private var appOpenAd: AppOpenAd? = null
    private var interstitialAd: InterstitialAd? = null
    /**
     * Set true only when the SDK reports an ad on screen, and set false on dismissal, show failure
     * or clearAds, for either ad kind.
     */
    private var isShowingAd = false
    /**
     * 0 means no app open ad has been dismissed yet, so the first interval check passes. Example:
     * dismissed at 1,000,000 ms, a show at 1,020,000 gives 20,000 < 30,000 and is blocked, but at
     * 1,030,000 it passes.
     */
    private var lastAppOpenAdShownTime: Long = 0
    private val APP_OPEN_AD_TIMEOUT = 30000L // Minimum time between app open ads
    /**
     * Set in onAdShowedFullScreenContent and cleared only by resetAppOpenAdSessionFlag. It is held
     * in memory, so a new process starts with it false.
     */
    private var hasShownAppOpenAdThisSession = false // Track if shown this app session
    
    // Callbacks for video pause/resume when ads show/dismiss
    private var onAdShown: (() -> Unit)? = null
    /**
     * These fields are invoked only by the interstitial callbacks. The app open dismissal uses the
     * showAppOpenAdIfAvailable parameter of the same name, which shadows this field.
     */
    private var onAdDismissed: (() -> Unit)? = null

    /**
     * Initialize AdMob SDK
     * Skipped unless ads are enabled and consent has been gathered
     */
    fun initialize(context: Context) {
        // An early return is not retried, so this must be called again once ads are enabled and
        // consent is gathered.
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping AdMob initialization")
            return
        }

        // Ensure consent has been gathered before initializing
        if (!consentManager.canRequestAds()) {
            Timber.w("AdMob initialization skipped - consent not yet gathered")
            return
        }

        // The catch covers only exceptions thrown synchronously by initialize, and the completion
        // lambda just logs the adapter status.
        try {
            MobileAds.initialize(context) { initializationStatus ->
                Timber.d("AdMob initialization completed with consent: $initializationStatus")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error initializing AdMob")
        }
    }

    /**
     * Load app open ad
     * Only loads if consent has been gathered and ads are enabled
     */
    fun loadAppOpenAd(context: Context) {
        Timber.d("[AppOpenAd] ========== loadAppOpenAd START ==========")
        Timber.d("[AppOpenAd] Load conditions check:")
        Timber.d("[AppOpenAd]   - AdsConfig.shouldShowAds() = ${AdsConfig.shouldShowAds()}")
        Timber.d("[AppOpenAd]   - consentManager.canRequestAds() = ${consentManager.canRequestAds()}")
        Timber.d("[AppOpenAd]   - hasShownAppOpenAdThisSession = $hasShownAppOpenAdThisSession")
        Timber.d("[AppOpenAd]   - current appOpenAd = ${if (appOpenAd == null) "null" else "already loaded"}")
        
        if (!AdsConfig.shouldShowAds()) {
            Timber.w("[AppOpenAd] ❌ LOAD BLOCKED: Ads are disabled (AdsConfig.shouldShowAds() = false)")
            return
        }

        if (!consentManager.canRequestAds()) {
            Timber.w("[AppOpenAd] ❌ LOAD BLOCKED: Consent not gathered (consentManager.canRequestAds() = false)")
            return
        }

        // Marked before the asynchronous request, and the load callbacks later replace the whole
        // state with loaded or error.
        _appOpenAdState.value = AppOpenAdState(isLoading = true)
        Timber.d("[AppOpenAd] ✅ Conditions passed. Starting to load App Open Ad with unit id: ${AdsConfig.appOpenAdUnitId}")

        val adRequest = consentManager.createAdRequest()
        // The result arrives only through the callback, so nothing is cached when this call
        // returns.
        AppOpenAd.load(
            context,
            AdsConfig.appOpenAdUnitId,
            adRequest,
            AppOpenAd.APP_OPEN_AD_ORIENTATION_PORTRAIT,
            object : AppOpenAd.AppOpenAdLoadCallback() {
                override fun onAdLoaded(ad: AppOpenAd) {
                    Timber.d("[AppOpenAd] App Open Ad loaded successfully")
                    appOpenAd = ad
                    _appOpenAdState.value = AppOpenAdState(isLoaded = true)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Timber.e("[AppOpenAd] App Open Ad failed to load: ${loadAdError.message}")
                    // A failed load also drops any ad cached by an earlier load, leaving nothing
                    // to show.
                    appOpenAd = null
                    _appOpenAdState.value = AppOpenAdState(
                        isLoaded = false,
                        error = loadAdError.message
                    )
                }
            }
        )
        Timber.d("[AppOpenAd] AppOpenAd.load called")
    }

    /**
     * Check if app open ad can be shown based on timeout
     */
    fun canShowAppOpenAd(): Boolean {
        val currentTime = System.currentTimeMillis()
        // The difference is measured in milliseconds from the last dismissal, so a value of
        // exactly 30000 is allowed.
        return (currentTime - lastAppOpenAdShownTime) >= APP_OPEN_AD_TIMEOUT
    }

    /**
     * Show app open ad if available
     * Only shows once per session, if sufficient time has passed since last show and no other ad is showing
     */
    fun showAppOpenAdIfAvailable(
        activity: Activity,
        onAdDismissed: (() -> Unit)? = null
    ): Boolean {
        Timber.d("[AppOpenAd] ========== showAppOpenAdIfAvailable START ==========")
        // Computed only for the log messages, because canShowAppOpenAd() takes its own clock
        // reading.
        val timeSinceLastAd = System.currentTimeMillis() - lastAppOpenAdShownTime
        Timber.d("[AppOpenAd] Conditions check:")
        Timber.d("[AppOpenAd]   - AdsConfig.shouldShowAds() = ${AdsConfig.shouldShowAds()}")
        Timber.d("[AppOpenAd]   - hasShownAppOpenAdThisSession = $hasShownAppOpenAdThisSession")
        Timber.d("[AppOpenAd]   - isShowingAd = $isShowingAd")
        Timber.d("[AppOpenAd]   - canShowAppOpenAd() = ${canShowAppOpenAd()} (timeSinceLastAd=${timeSinceLastAd}ms, timeout=${APP_OPEN_AD_TIMEOUT}ms)")
        Timber.d("[AppOpenAd]   - appOpenAd = ${if (appOpenAd == null) "null" else "loaded"}")
        
        if (!AdsConfig.shouldShowAds()) {
            Timber.w("[AppOpenAd] ❌ BLOCKED: Ads are disabled (AdsConfig.shouldShowAds() = false)")
            return false
        }

        // The checks run in this order, and each one returns false without changing any state.
        if (hasShownAppOpenAdThisSession) {
            Timber.w("[AppOpenAd] ❌ BLOCKED: App Open Ad already shown this session")
            return false
        }

        if (isShowingAd) {
            Timber.w("[AppOpenAd] ❌ BLOCKED: Another ad is already showing")
            return false
        }

        if (!canShowAppOpenAd()) {
            Timber.w("[AppOpenAd] ❌ BLOCKED: Not enough time passed since last ad (${timeSinceLastAd}ms < ${APP_OPEN_AD_TIMEOUT}ms)")
            return false
        }

        val ad = appOpenAd
        if (ad == null) {
            Timber.w("[AppOpenAd] ❌ BLOCKED: No ad loaded (appOpenAd is null)")
            return false
        }

        Timber.d("[AppOpenAd] ✅ All conditions passed! Proceeding to show ad...")

        // The callback is attached before show(), so the SDK reports dismissal, failure and
        // display through it.
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Timber.d("[AppOpenAd] App Open Ad dismissed")
                // The interval is measured from dismissal, not from display, and the next ad is
                // preloaded using the activity as context before the caller's callback runs.
                lastAppOpenAdShownTime = System.currentTimeMillis()
                appOpenAd = null
                isShowingAd = false
                _appOpenAdState.value = AppOpenAdState()
                // Preload next ad
                loadAppOpenAd(activity)
                onAdDismissed?.invoke()
            }

            // A show failure sets neither the session flag nor the timestamp, does not reload, and
            // does not call onAdDismissed, so a caller waiting on that callback gets no call.
            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Timber.e("[AppOpenAd] App Open Ad failed to show: ${adError.message}")
                appOpenAd = null
                isShowingAd = false
                _appOpenAdState.value = AppOpenAdState(
                    isLoaded = false,
                    error = adError.message
                )
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d("[AppOpenAd] App Open Ad showed full screen content")
                // The session flag is set here and not when show() is called, so an ad that fails
                // to show does not use up the session.
                isShowingAd = true
                hasShownAppOpenAdThisSession = true
                Timber.d("[AppOpenAd] Marked App Open Ad as shown for this session")
            }
        }

        Timber.d("[AppOpenAd] Calling ad.show(activity)")
        ad.show(activity)
        Timber.d("[AppOpenAd] ad.show(activity) called")
        // true means only that show() was requested, not that the ad appeared.
        return true
    }

    /**
     * Load interstitial ad
     * Only loads if consent has been gathered and ads are enabled
     */
    fun loadInterstitialAd(context: Context) {
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping interstitial ad load")
            return
        }

        if (!consentManager.canRequestAds()) {
            Timber.w("Cannot load interstitial ad - consent not gathered")
            return
        }

        Timber.d("Starting to load interstitial ad with unit ID: ${AdsConfig.interstitialAdUnitId}")
        // Set after the guards, so a blocked load leaves the previous state in place.
        _interstitialAdState.value = InterstitialAdState(isLoading = true)

        val adRequest = consentManager.createAdRequest()
        InterstitialAd.load(
            context,
            AdsConfig.interstitialAdUnitId,
            adRequest,
            object : InterstitialAdLoadCallback() {
                override fun onAdLoaded(ad: InterstitialAd) {
                    Timber.d("Interstitial Ad loaded successfully")
                    interstitialAd = ad
                    _interstitialAdState.value = InterstitialAdState(isLoaded = true)
                }

                override fun onAdFailedToLoad(loadAdError: LoadAdError) {
                    Timber.e("Interstitial Ad failed to load: ${loadAdError.message}")
                    Timber.e("Load error code: ${loadAdError.code}, domain: ${loadAdError.domain}")
                    // Any cached interstitial is discarded on a failed load.
                    interstitialAd = null
                    _interstitialAdState.value = InterstitialAdState(
                        isLoaded = false,
                        error = loadAdError.message
                    )
                }
            }
        )
    }

    /**
     * Show interstitial ad if available
     */
    fun showInterstitialAdIfAvailable(activity: Activity): Boolean {
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping interstitial ad show")
            return false
        }

        // This flag is shared with the app open ad, so an interstitial is refused while an app
        // open ad is on screen. The session flag and the interval do not apply here.
        if (isShowingAd) {
            Timber.d("Ad is already showing")
            return false
        }

        val ad = interstitialAd
        if (ad == null) {
            Timber.d("No interstitial ad loaded, cannot show")
            return false
        }

        Timber.d("Showing interstitial ad")
        ad.fullScreenContentCallback = object : FullScreenContentCallback() {
            override fun onAdDismissedFullScreenContent() {
                Timber.d("Interstitial Ad dismissed")
                interstitialAd = null
                isShowingAd = false
                _interstitialAdState.value = InterstitialAdState()
                // Dismissal does not reload the interstitial, so loadInterstitialAd must be called
                // again before the next show.
                onAdDismissed?.invoke()
            }

            override fun onAdFailedToShowFullScreenContent(adError: AdError) {
                Timber.e("Interstitial Ad failed to show: ${adError.message}")
                Timber.e("Show error code: ${adError.code}, domain: ${adError.domain}")
                interstitialAd = null
                isShowingAd = false
                _interstitialAdState.value = InterstitialAdState(
                    isLoaded = false,
                    error = adError.message
                )
            }

            override fun onAdShowedFullScreenContent() {
                Timber.d("Interstitial Ad showed full screen content")
                isShowingAd = true
                // Fires the callback registered by setVideoControlCallbacks, for example to pause
                // playback while the ad covers the screen.
                onAdShown?.invoke()
            }
        }

        ad.show(activity)
        Timber.d("Interstitial ad show() called")
        return true
    }

    /**
     * Check if ad is currently showing
     */
    fun isAdShowing(): Boolean = isShowingAd

    /**
     * Set callbacks for video pause/resume when ads show/dismiss
     */
    fun setVideoControlCallbacks(
        onAdShown: (() -> Unit)? = null,
        onAdDismissed: (() -> Unit)? = null
    ) {
        // Both fields are replaced on each call, so omitting an argument clears the previous
        // callback for it.
        this.onAdShown = onAdShown
        this.onAdDismissed = onAdDismissed
    }

    /**
     * Clear video control callbacks
     */
    fun clearVideoControlCallbacks() {
        this.onAdShown = null
        this.onAdDismissed = null
    }

    /**
     * Clear all ad states
     */
    fun clearAds() {
        // The session flag, the last-shown time and the video callbacks are left untouched, so the
        // app open limits still apply after clearing.
        appOpenAd = null
        interstitialAd = null
        isShowingAd = false
        _appOpenAdState.value = AppOpenAdState()
        _interstitialAdState.value = InterstitialAdState()
    }

    /**
     * Reset app open ad session flag
     * Call this when app is closing
     */
    fun resetAppOpenAdSessionFlag() {
        Timber.d("[AppOpenAd] Resetting hasShownAppOpenAdThisSession flag (app closing)")
        // Only the session flag is cleared, so a show within 30 seconds of the last dismissal is
        // still blocked by canShowAppOpenAd.
        hasShownAppOpenAdThisSession = false
    }
}
