/*
 * Runs the refresh that follows showing cached store data. It reloads cached user info, fetches
 * products when they are due or absent, then fetches user info in the background.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.data.cache.StoreCacheManager
import timber.log.Timber

internal suspend fun StoreViewModel.loadCachedDataImmediatelyRefresh(cachedProducts: StoreCacheManager.CachedProducts?) {
    try {
        // Refresh products only when due or nothing is cached; user info always
        loadCachedUserInfo()

        val shouldRefreshProducts = storeCacheManager.shouldRefreshProducts()

        if (shouldRefreshProducts || cachedProducts == null) {

            loadCompleteProducts(hasCache = cachedProducts != null)
        }

        loadUserInfo(isBackgroundRefresh = true)
    } catch (e: Exception) {
        // A failure at any step skips the remaining steps and is only logged, never rethrown.
        Timber.e(e, "Error during background refresh")
    }
}
