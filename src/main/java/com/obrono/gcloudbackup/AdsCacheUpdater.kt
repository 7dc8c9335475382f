/*
 * Refreshes the cached ads status and logs the outcome; any Exception is caught and logged, so a
 * failed refresh does not reach the caller.
 */
package com.obrono.gcloudbackup

import com.obrono.gcloudbackup.application.AdsConfig
import timber.log.Timber

internal class AdsCacheUpdater {
    suspend fun run() {
        try {
            AdsConfig.updateCachedAdsStatus()
            Timber.d("GCloudApp: Updated ads cache status on app start")
        } catch (e: Exception) {
            Timber.e(e, "GCloudApp: Failed to update ads cache status on app start")
        }
    }
}
