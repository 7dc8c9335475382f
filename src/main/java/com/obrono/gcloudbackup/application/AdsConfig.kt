package com.obrono.gcloudbackup.application

import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import timber.log.Timber

/**
 * Centralized configuration for ad unit IDs and ad display logic.
 * This makes it easy to switch between test and production ads.
 *
 * Ad display logic, based on the cached user info:
 * 1. Free plan users (plan.isFreePlan == true) → Show ads (unless they purchased ad removal)
 * 2. Lifetime plan users (plan.planId == 8) → Show ads (unless they purchased ad removal)
 * 3. Any other plan → No ads
 * 4. Users with ad removal purchase (userFlags.isStoreRemoveAds == true) → No ads
 */
object AdsConfig {
    /**
     * When true, Google's test ad unit IDs are returned instead of the production ones.
     */
    var useTestAds = false

    /**
     * Repository instance for accessing user data.
     */
    var userDataRepository: UserDataRepository? = null

    /**
     * Repository instance for accessing cached user info.
     * When not set, ads are not shown.
     */
    var userInfoCacheRepository: UserInfoCacheRepository? = null

    /**
     * Global flag to enable/disable all ads in the app.
     * When false, shouldShowAds() always returns false.
     */
    var adsEnabled = true

    /**
     * StateFlow that reactively determines if ads should be shown,
     * updated from cached user info by updateCachedAdsStatus().
     */
    private val _shouldShowAdsFlow = MutableStateFlow(false) // Default to FALSE to prevent showing ads before cache is ready
    /**
     * Read-only view; collectors of this flow bypass the adsEnabled and cacheInitialized checks in
     * shouldShowAds(), so they must apply those themselves.
     */
    val shouldShowAdsFlow: StateFlow<Boolean> = _shouldShowAdsFlow.asStateFlow()

    /**
     * Flag to track if cache has been initialized.
     * Ads should not be shown until cache is ready.
     */
    @Volatile
    private var cacheInitialized = false

    /**
     * Synchronous method to check if ads should be shown.
     * This returns the StateFlow's current value.
     * For reactive UI updates, observe shouldShowAdsFlow instead.
     *
     * IMPORTANT: Only returns true if explicitly determined that ads should be shown.
     * Returns false if ads are disabled or the cache is not initialized.
     *
     * @return true if ads should be shown, false otherwise (default to false for safety)
     */
    fun shouldShowAds(): Boolean {
        Timber.d("[AppOpenAd] AdsConfig.shouldShowAds() check: adsEnabled=$adsEnabled, cacheInitialized=$cacheInitialized, shouldShowAdsFlow=${_shouldShowAdsFlow.value}")

        // PRIMARY KILL SWITCH: If ads are disabled globally, never show any ads
        if (!adsEnabled) {
            Timber.d("[AppOpenAd] AdsConfig.shouldShowAds() -> false (adsEnabled=false)")
            return false
        }

        // Default to FALSE if cache is not initialized yet
        if (!cacheInitialized) {
            Timber.d("[AppOpenAd] AdsConfig.shouldShowAds() -> false (cacheInitialized=false)")
            return false
        }

        val result = _shouldShowAdsFlow.value
        Timber.d("[AppOpenAd] AdsConfig.shouldShowAds() -> $result (from flow)")
        return result
    }


    /**
     * Updates the cached ads status based on cached user info.
     * This should be called when user info changes.
     *
     * Logic:
     * - Purchased ad removal → false (HIGHEST PRIORITY)
     * - Free plan (isFreePlan == true, or unknown) → true
     * - Lifetime plan (planId == 8) → true
     * - Any other plan → false
     */
    suspend fun updateCachedAdsStatus() {
        try {
            // With no repository set, cache is null and the else branch below hides ads.
            val cache = userInfoCacheRepository?.getCachedUserInfo()
            val userData = cache?.userInfo?.data?.user

            if (userData != null) {
                val plan = userData.plan
                // A user with no plan object counts as free, so ads show unless the ad-removal
                // flag is set.
                val isFreePlan = plan?.isFreePlan ?: true
                val isLifetimePlan = plan?.planId == 8
                val hasAdRemovalPurchase = userData.userFlags?.isStoreRemoveAds == true

                // Branch order matters: the ad-removal check comes first so it overrides both the
                // free and lifetime rules.
                val shouldShow = when {
                    hasAdRemovalPurchase -> false  // Purchased ad removal: NO ADS (always stop)
                    isFreePlan -> true  // Free plan: show ads
                    isLifetimePlan -> true  // Lifetime plan: show ads
                    else -> false  // Other plans: no ads
                }

                _shouldShowAdsFlow.value = shouldShow
                // The flag is set after the value, so a reader past the initialization gate gets
                // the computed result, not the startup false.
                cacheInitialized = true

                Timber.d("AdsConfig: Updated cached ads status - " +
                        "free plan: $isFreePlan, lifetime plan: $isLifetimePlan, " +
                        "hasAdRemovalPurchase: $hasAdRemovalPurchase, show ads: $shouldShow")
            } else {
                // No cached user info available - default to NOT showing ads
                _shouldShowAdsFlow.value = false
                // The flag is set even without data, so shouldShowAds() stops reporting "not
                // initialized" and reads the false value instead.
                cacheInitialized = true
                Timber.d("AdsConfig: No cached user info available - defaulting to not showing ads")
            }
        } catch (e: Exception) {
            // On error, default to NOT showing ads
            _shouldShowAdsFlow.value = false
            // The error path still marks the cache ready; the flow value false keeps ads hidden
            // until a later successful update.
            cacheInitialized = true
            Timber.e(e, "AdsConfig: Error updating cached ads status - defaulting to not showing ads")
        }
    }

    /**
     * Hides ads immediately after a successful purchase, without waiting
     * for the cached user info to be updated.
     */
    fun hideAdsOptimistically() {
        // A later updateCachedAdsStatus() call recomputes from the cache and can set this back to
        // true if the cached flags still allow ads.
        _shouldShowAdsFlow.value = false
        cacheInitialized = true
        Timber.d("AdsConfig: Ads hidden optimistically (post-purchase)")
    }

    /**
     * The getters re-read useTestAds on every access, so changing it affects the next ad request
     * without a restart.
     */
    val bannerAdUnitId: String
        get() = if (useTestAds) {
            // Test banner ad unit ID
            "ca-app-pub-3940256099942544/6300978111"
        } else {
            // Production banner ad unit ID
            "YOUR_BANNER_AD_UNIT_ID"
        }

    val interstitialAdUnitId: String
        get() = if (useTestAds) {
            // Test interstitial ad unit ID
            "ca-app-pub-3940256099942544/1033173712"
        } else {
            // Production interstitial ad unit ID
            "YOUR_INTERSTITIAL_AD_UNIT_ID"
        }

    val appOpenAdUnitId: String
        get() = if (useTestAds) {
            // Test app open ad unit ID
            "ca-app-pub-3940256099942544/9257395921"
        } else {
            // Production app open ad unit ID
            "YOUR_APP_OPEN_AD_UNIT_ID"
        }

    val nativeAdUnitId: String
        get() = if (useTestAds) {
            // Test native ad unit ID
            "ca-app-pub-3940256099942544/2247696110"
        } else {
            // Production native ad unit ID
            "YOUR_NATIVE_AD_UNIT_ID"
        }
}
