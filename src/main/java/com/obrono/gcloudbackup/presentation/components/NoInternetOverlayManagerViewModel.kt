/*
 * Decides whether a global no-internet overlay and its back button should be visible, using a
 * navigation route string and a connectivity flag supplied by the caller. Each call to
 * updateOverlayVisibility cancels the previous job and launches a new one in viewModelScope. That
 * job maps the route to a private ScreenType by substring matching and then writes both
 * StateFlows. Statistics and Store screens check their cache managers and show the overlay only
 * when no usable cache exists. Some screen types always show it while offline, others never do,
 * and both flags are always set to the same value.
 */
package com.obrono.gcloudbackup.presentation.components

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
import kotlinx.coroutines.Job
import kotlinx.coroutines.ensureActive
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * ViewModel for NoInternetOverlayManager that handles all business logic
 * for deciding when to show the global no internet overlay.
 */
@HiltViewModel
class NoInternetOverlayManagerViewModel @Inject constructor(
    private val connectivityManager: NetworkConnectivityManager,
    private val statisticsCacheManager: StatisticsCacheManager,
    private val storeCacheManager: StoreCacheManager
) : ViewModel() {

    companion object {
        private const val TAG = "NoInternetOverlayManager"
    }

    /**
     * Starts false, so nothing is shown until the first update finishes; the UI observes it only
     * through the read-only shouldShowOverlay.
     */
    private val _shouldShowOverlay = MutableStateFlow(false)
    val shouldShowOverlay: StateFlow<Boolean> = _shouldShowOverlay.asStateFlow()

    /**
     * Every branch below sets this to the same value as _shouldShowOverlay, so the back button
     * appears exactly when the overlay does.
     */
    private val _showBackButton = MutableStateFlow(false)
    val showBackButton: StateFlow<Boolean> = _showBackButton.asStateFlow()

    /**
     * Holds the most recent update coroutine so the next call can cancel it; null before the first
     * call.
     */
    private var updateJob: Job? = null

    /**
     * Determines which screen type we're currently on and whether we should show the overlay.
     */
    fun updateOverlayVisibility(currentRoute: String?, isConnected: Boolean) {
        // Cancelling first keeps a slow cache check started for an older route from overwriting
        // flags that a newer call has already set.
        updateJob?.cancel()
        updateJob = viewModelScope.launch {
            if (isConnected) {
                // Connected - never show overlay
                _shouldShowOverlay.value = false
                _showBackButton.value = false
                return@launch
            }

            // Determine screen type from route
            val screenType = when {
                // The first matching substring wins, so the order of these checks matters. For
                // example, "PersonDetail?id=3" matches none of the earlier checks and becomes
                // AI_SCREENS. A null route produces a null screenType, which falls to the else
                // branch and hides the overlay.
                currentRoute == null -> null
                currentRoute.contains("UserStatisticsScreen") -> ScreenType.STATISTICS
                currentRoute.contains("Store") -> ScreenType.STORE
                currentRoute.contains("EarnFreeSpace") -> ScreenType.EARN_FREE_SPACE
                currentRoute.contains("NotificationScreen") -> ScreenType.NOTIFICATIONS
                currentRoute.contains("LoadingScreen") -> ScreenType.LOADING
                // Enhanced loading routes count as loading too
                currentRoute.contains("EnhancedLoading") -> ScreenType.LOADING
                // Match AI navigation routes even when they have query parameters
                currentRoute.contains("AITab") -> ScreenType.AI_SCREENS
                currentRoute.contains("PeopleScreen") -> ScreenType.AI_SCREENS
                currentRoute.contains("PersonDetail") -> ScreenType.AI_SCREENS
                currentRoute.contains("EditPerson") -> ScreenType.AI_SCREENS
                currentRoute.contains("SelectThumbnail") -> ScreenType.AI_SCREENS
                else -> ScreenType.OTHER
            }

            Timber.d("$TAG: Route: $currentRoute, ScreenType: $screenType, Connected: $isConnected")

            when (screenType) {
                ScreenType.STATISTICS -> {
                    val hasCache = checkStatisticsCache()
                    // The cache read above suspends, so this throws if a newer call cancelled the
                    // job meanwhile, and the stale result is never written.
                    ensureActive()
                    // A cache entry whose categories list is empty counts as no cache, so offline
                    // the overlay and back button both become true.
                    _shouldShowOverlay.value = !hasCache
                    _showBackButton.value = !hasCache
                    Timber.d("$TAG: Statistics screen - hasCache: $hasCache, showOverlay: ${!hasCache}")
                }
                ScreenType.STORE -> {
                    val hasCache = checkStoreCache()
                    ensureActive()
                    // Same rule as statistics: with no usable product cache, the overlay is shown
                    // along with its back button.
                    _shouldShowOverlay.value = !hasCache
                    _showBackButton.value = !hasCache
                    Timber.d("$TAG: Store screen - hasCache: $hasCache, showOverlay: ${!hasCache}")
                }
                ScreenType.EARN_FREE_SPACE -> {
                    // Earn Free Space always shows overlay when disconnected (no caching)
                    _shouldShowOverlay.value = true
                    _showBackButton.value = true
                    Timber.d("$TAG: Earn Free Space screen - always show overlay when disconnected")
                }
                ScreenType.NOTIFICATIONS -> {
                    // Notifications always shows overlay when disconnected (no caching)
                    _shouldShowOverlay.value = true
                    _showBackButton.value = true
                    Timber.d("$TAG: Notifications screen - always show overlay when disconnected")
                }
                ScreenType.AI_SCREENS -> {
                    // AI screens (People, Person Detail, etc.) always show overlay when disconnected
                    _shouldShowOverlay.value = true
                    _showBackButton.value = true
                    Timber.d("$TAG: AI screen - always show overlay when disconnected")
                }
                ScreenType.LOADING -> {
                    // Loading screen handles its own internet logic
                    _shouldShowOverlay.value = false
                    _showBackButton.value = false
                    Timber.d("$TAG: Loading screen - never show overlay (handled internally)")
                }
                else -> {
                    // All other screens don't show overlay
                    _shouldShowOverlay.value = false
                    // Reached for OTHER and for a null route.
                    _showBackButton.value = false
                    Timber.d("$TAG: Other screen - don't show overlay")
                }
            }
        }
    }

    private suspend fun checkStatisticsCache(): Boolean {
        // Any exception from the cache read is logged and reported as false, which leads the
        // caller to show the overlay.
        return try {
            val stats = statisticsCacheManager.getCachedStatistics()
            // Both a null result and an empty category list mean there is nothing cached to
            // display offline.
            stats != null && stats.categories.isNotEmpty()
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking statistics cache")
            false
        }
    }

    private suspend fun checkStoreCache(): Boolean {
        return try {
            val products = storeCacheManager.getCachedProducts()
            // Either list being non-empty is enough; for example, zero monthly and two yearly
            // products returns true.
            products != null && (products.monthlyProducts.isNotEmpty() || products.yearlyProducts.isNotEmpty())
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking store cache")
            false
        }
    }

    /**
     * Used only to choose a branch in updateOverlayVisibility; several different route substrings
     * can map to the same value.
     */
    private enum class ScreenType {
        STATISTICS,
        STORE,
        EARN_FREE_SPACE,
        NOTIFICATIONS,
        LOADING,
        AI_SCREENS, // AITab, PeopleScreen, PersonDetail, EditPerson, SelectThumbnail
        OTHER
    }
}
