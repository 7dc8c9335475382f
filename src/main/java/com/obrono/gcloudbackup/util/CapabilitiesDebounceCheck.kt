/*
 * Waits DEBOUNCE_DELAY, then probes actual connectivity and publishes the result to _isConnected.
 */
package com.obrono.gcloudbackup.util

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun NetworkConnectivityManager.capabilitiesDebounceCheck(currentTimestamp: Long) {
    delay(DEBOUNCE_DELAY)
    // A differing timestamp means a newer change was recorded during the wait, so this stale check
    // writes nothing.
    if (lastConnectivityChange == currentTimestamp) {
        val actuallyConnected = checkActualConnectivity()
        Timber.d("NetworkConnectivityManager: After capabilities debounce check - actually connected: $actuallyConnected")
        _isConnected.value = actuallyConnected
    }
}
