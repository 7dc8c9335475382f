/*
 * Gates app open ads on the splash screen behind the ads config flag and the repository's
 * authentication check, and exposes the ad state to the UI. The init collector copies the
 * manager's loading, loaded and error fields into a local state flow. The adShown flag is set only
 * here, after a successful show. Loading polls authentication before asking the manager to load,
 * while showing checks it once on the main dispatcher and returns whether the manager displayed an
 * ad.
 */
package com.obrono.gcloudbackup.presentation.splash.viewmodel

import android.app.Activity
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * ViewModel for handling app open ads during splash screen
 */
class SplashAdViewModel @Inject constructor(
    private val adMobManager: AdMobManager,
    private val authRepository: AuthRepository
) : ViewModel() {

    private val _adState = MutableStateFlow(SplashAdState())
    val adState: StateFlow<SplashAdState> = _adState.asStateFlow()

    init {
        // Observe the AdMobManager's app open ad state
        viewModelScope.launch {
            // Only three fields are copied, so adShown survives manager updates; the collection
            // runs for the ViewModel's lifetime in viewModelScope.
            adMobManager.appOpenAdState.collect { adState ->
                _adState.value = _adState.value.copy(
                    isLoading = adState.isLoading,
                    isLoaded = adState.isLoaded,
                    error = adState.error
                )
            }
        }
    }

    /**
     * Loads an app open ad
     * Only loads when user is authenticated
     */
    fun loadAppOpenAd(activity: Activity) {
        // Returns before launching a coroutine, so no authentication polling happens when ads are
        // off.
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping app open ad load")
            return
        }

        viewModelScope.launch {
            try {
                // Wait for authentication to be ready with timeout
                var attempts = 0
                // One initial check plus at most 10 retries spaced 500 ms apart gives up after
                // about 5 seconds, which is 11 checks in all.
                val maxAttempts = 10
                var isAuthenticated = authRepository.isAuthenticated()

                while (!isAuthenticated && attempts < maxAttempts) {
                    Timber.d("Waiting for authentication... attempt ${attempts + 1}")
                    delay(500L) // Wait 500ms between checks
                    isAuthenticated = authRepository.isAuthenticated()
                    attempts++
                }

                // Only reached with a confirmed login, so the manager never loads for an
                // unauthenticated user from this path.
                if (isAuthenticated) {
                    Timber.d("User authenticated, loading app open ad after splash screen")
                    adMobManager.loadAppOpenAd(activity)
                } else {
                    Timber.d("User not authenticated after waiting, skipping app open ad load")
                }
            } catch (e: Exception) {
                // Failures from the auth check or the load are logged and swallowed, so the caller
                // of this fire-and-forget method sees nothing.
                Timber.e(e, "Error checking authentication status for app open ad loading")
            }
        }
    }

    /**
     * Shows app open ad if available and user is authenticated
     * @param activity Activity to show ad from
     * @return true if ad was shown, false otherwise
     */
    suspend fun showAppOpenAdIfAvailable(
        activity: Activity,
        onAdDismissed: (() -> Unit)? = null
    ): Boolean {
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping app open ad show")
            return false
        }

        // Runs the auth check and the show call on the main dispatcher; the block's last
        // expression becomes the returned Boolean.
        return withContext(Dispatchers.Main) {
            try {
                // Check if user is authenticated before showing ad
                val isAuthenticated = authRepository.isAuthenticated()
                if (!isAuthenticated) {
                    Timber.d("User not authenticated, skipping app open ad show")
                    // Unlike loading, showing does not wait for authentication and gives up at
                    // once.
                    return@withContext false
                }

                val wasShown = adMobManager.showAppOpenAdIfAvailable(activity, onAdDismissed)

                if (wasShown) {
                    Timber.d("App open ad shown successfully after splash")
                    // Only success sets adShown; a later failed attempt leaves an earlier true in
                    // place until resetAdState.
                    _adState.value = _adState.value.copy(adShown = true)
                } else {
                    Timber.d("App open ad not available or already showing")
                }

                wasShown
            } catch (e: Exception) {
                Timber.e(e, "Error showing app open ad")
                // Any exception counts as not shown, so callers can proceed past the splash on
                // false.
                false
            }
        }
    }

    /**
     * Resets the ad state
     */
    fun resetAdState() {
        // Replaces the whole state, clearing adShown too; the mirrored fields stay at defaults
        // until the manager's state next changes.
        _adState.value = SplashAdState()
    }
}
