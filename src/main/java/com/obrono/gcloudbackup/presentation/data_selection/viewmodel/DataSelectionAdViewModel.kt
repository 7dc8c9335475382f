/*
 * Mirrors a shared ad manager's interstitial load state into a screen-level StateFlow and decides
 * when to load or show an ad. Both loading and showing first check the global ads flag, then check
 * authentication inside a coroutine. The show method reports right away whether it started any
 * work. From then on, the caller's onAdDismissed is either handed to the manager as its dismissal
 * callback or invoked directly whenever no ad is shown or an error occurs.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.app.Activity

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope

import com.obrono.gcloudbackup.application.AdMobManager
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.domain.repository.AuthRepository

import javax.inject.Inject

import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch

import timber.log.Timber

class DataSelectionAdViewModel @Inject constructor(
    private val adMobManager: AdMobManager,
    private val authRepository: AuthRepository
) : ViewModel() {
    private val _adState = MutableStateFlow(DataSelectionAdState())
    val adState: StateFlow<DataSelectionAdState> = _adState.asStateFlow()

    init {
        // Observe the central ad state
        viewModelScope.launch {
            // This collection runs for the view model's lifetime. Each emission overwrites the
            // three load fields but keeps adShown, so a shown flag survives later reloads.
            adMobManager.interstitialAdState.collect { adState ->
                _adState.value = _adState.value.copy(
                    isLoading = adState.isLoading,
                    isLoaded = adState.isLoaded,
                    error = adState.error
                )
            }
        }
    }

    fun loadInterstitialAd(activity: Activity) {
        // The flag is checked synchronously before any coroutine starts, so with ads disabled no
        // authentication lookup happens.
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping interstitial ad load")
            return
        }
        Timber.d("DataSelectionAd: Starting to load interstitial ad")
        viewModelScope.launch {
            try {
                // An exception here or from the load call below is caught and only logged, and the
                // ad is then simply not loaded.
                val isAuthenticated = authRepository.isAuthenticated()
                Timber.d("DataSelectionAd: User authenticated: $isAuthenticated")
                
                if (!isAuthenticated) {
                    Timber.d("User not authenticated, skipping interstitial ad load")
                    return@launch
                }
                
                Timber.d("Loading interstitial ad for DataSelection screen")
                // Use the AdMobManager for loading
                adMobManager.loadInterstitialAd(activity)
            } catch (e: Exception) {
                Timber.e(e, "Error checking authentication status for ad loading")
            }
        }
    }

    /**
     * Returns false only when nothing was attempted, and then onAdDismissed is not called, so the
     * caller must continue on its own. True means a coroutine will call onAdDismissed or pass it
     * to the manager.
     */
    fun showInterstitialAdOnClose(activity: Activity, onAdDismissed: () -> Unit): Boolean {
        if (!AdsConfig.shouldShowAds()) {
            Timber.d("Ads are disabled, skipping interstitial ad show")
            return false
        }
        
        // This reads the mirrored state, so the answer is only as fresh as the manager's last
        // emission.
        if (!_adState.value.isLoaded) {
            Timber.d("DataSelectionAd: No ad loaded, cannot show")
            return false
        }

        Timber.d("DataSelectionAd: Attempting to show interstitial ad on close")
        viewModelScope.launch {
            try {
                val isAuthenticated = authRepository.isAuthenticated()
                Timber.d("DataSelectionAd: User authenticated for ad show: $isAuthenticated")
                
                // An unauthenticated user still gets onAdDismissed, so the caller's close flow
                // continues without an ad.
                if (!isAuthenticated) {
                    Timber.d("User not authenticated, skipping interstitial ad show")
                    onAdDismissed()
                    return@launch
                }
                
                // Set up video control callbacks
                Timber.d("DataSelectionAd: Setting up video control callbacks")
                // The handler is registered before the show call, so the manager already holds it
                // when the ad is dismissed.
                adMobManager.setVideoControlCallbacks(
                    onAdDismissed = {
                        Timber.d("DataSelectionAd: Interstitial ad dismissed, calling onAdDismissed callback")
                        // Call the onAdDismissed callback
                        onAdDismissed()
                    }
                )
                
                Timber.d("DataSelectionAd: Calling showInterstitialAdIfAvailable")
                val shown = adMobManager.showInterstitialAdIfAvailable(activity)
                Timber.d("DataSelectionAd: showInterstitialAdIfAvailable returned: $shown")
                
                if (shown) {
                    Timber.d("Interstitial ad shown successfully on screen close")
                    // adShown is set only here and cleared only by resetAdState.
                    _adState.value = _adState.value.copy(adShown = true)
                } else {
                    Timber.d("Interstitial ad not available or already showing")
                    // If ad wasn't shown, clear callbacks and call onAdDismissed immediately
                    adMobManager.clearVideoControlCallbacks()
                    Timber.d("DataSelectionAd: Calling onAdDismissed callback immediately since ad wasn't shown")
                    onAdDismissed()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error checking authentication status for ad showing")
                // If there's an error, clear callbacks and call onAdDismissed
                adMobManager.clearVideoControlCallbacks()
                onAdDismissed()
            }
        }
        // True is returned before the coroutine runs. It signals only that handling started, not
        // that an ad appeared.
        return true
    }

    /**
     * Resets every field to its default, including adShown. The collector in init overwrites the
     * load fields again on the manager's next emission.
     */
    fun resetAdState() {
        _adState.value = DataSelectionAdState()
    }
}
