/*
 * Decides whether an offline overlay should cover the current bottom-navigation tab and exposes
 * the decision as two state flows for the UI to observe. A caller passes the tab name and the
 * connectivity state to checkOverlayForTab. When connected, the overlay is cleared at once.
 * Offline, the tab is matched by substring, and the Store and Statistics tabs consult their caches
 * so that cached content stays visible. Cache lookup errors count as "no cache".
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager
import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class HomeBottomNavOverlayViewModel @Inject constructor(
    private val connectivityManager: NetworkConnectivityManager,
    private val statisticsCacheManager: StatisticsCacheManager,
    private val storeCacheManager: StoreCacheManager
) : ViewModel() {

    /**
     * Starts false, so nothing covers a tab until checkOverlayForTab has run at least once.
     */
    private val _shouldShowOverlay = MutableStateFlow(false)
    val shouldShowOverlay: StateFlow<Boolean> = _shouldShowOverlay.asStateFlow()

    /**
     * Every branch of checkOverlayForTab sets this to false, so it stays false once set.
     */
    private val _showBackButton = MutableStateFlow(false)
    val showBackButton: StateFlow<Boolean> = _showBackButton.asStateFlow()

    companion object {
        private const val TAG = "HomeBottomNavOverlay"
    }

    /**
     * Each call launches its own coroutine and the cache checks suspend, so when calls overlap,
     * the flows hold the result of whichever coroutine finishes last.
     */
    fun checkOverlayForTab(currentTab: String, isConnected: Boolean) {
        viewModelScope.launch {
            if (isConnected) {
                _shouldShowOverlay.value = false
                _showBackButton.value = false
                return@launch
            }

            Timber.d("$TAG: Checking overlay for tab: $currentTab, Connected: $isConnected")

            // Branches are tested in order and the first substring match wins, so a name such as
            // "StoreStatisticsTab" takes the Store branch.
            when {
                currentTab.contains("Store") -> {
                    // Store tab: Show overlay if no cached data
                    val hasCachedData = checkStoreCache()
                    _shouldShowOverlay.value = !hasCachedData
                    _showBackButton.value = false
                    Timber.d("$TAG: Store tab - hasCache: $hasCachedData, showOverlay: ${!hasCachedData}")
                }
                currentTab.contains("StatisticsTab") -> {
                    // Stats tab: Show overlay if no cached statistics
                    val hasCachedData = checkStatisticsCache()
                    _shouldShowOverlay.value = !hasCachedData // Only show overlay if NO cached data
                    _showBackButton.value = false
                    Timber.d("$TAG: Statistics tab - hasCache: $hasCachedData, showOverlay: ${!hasCachedData}")
                }
                currentTab.contains("AITab") -> {
                    // AI tab: No caching - always show overlay when disconnected
                    _shouldShowOverlay.value = true
                    _showBackButton.value = false
                    Timber.d("$TAG: AI tab - always show overlay when disconnected")
                }
                else -> {
                    // All other tabs: Don't show anything
                    _shouldShowOverlay.value = false
                    _showBackButton.value = false
                    Timber.d("$TAG: Other tab ($currentTab) - don't show overlay")
                }
            }
        }
    }

    private suspend fun checkStatisticsCache(): Boolean {
        return try {
            val cachedStats = statisticsCacheManager.getCachedStatistics()
            // A non-null cache with no categories counts as missing, so the overlay is shown.
            cachedStats != null && cachedStats.categories.isNotEmpty()
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking statistics cache")
            // Any failure is treated as no cache, which shows the overlay rather than an empty
            // tab.
            false
        }
    }

    private suspend fun checkStoreCache(): Boolean {
        return try {
            val cachedProducts = storeCacheManager.getCachedProducts()
            // Either list is enough, so 0 monthly and 2 yearly products gives true and the overlay
            // stays hidden.
            cachedProducts != null && (cachedProducts.monthlyProducts.isNotEmpty() ||
                    cachedProducts.yearlyProducts.isNotEmpty())
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking store cache")
            false
        }
    }
}
