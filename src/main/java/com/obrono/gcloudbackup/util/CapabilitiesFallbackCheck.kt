/*
 * Waits 2000 ms, then replaces _isConnected with the result of a fresh connectivity probe.
 */
package com.obrono.gcloudbackup.util

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun NetworkConnectivityManager.capabilitiesFallbackCheck(currentTimestamp: Long) {
    delay(2000L)
    // The write happens only if no newer change has overwritten lastConnectivityChange since
    // currentTimestamp was captured.
    if (lastConnectivityChange == currentTimestamp) {
        val actuallyConnected = checkActualConnectivity()
        Timber.d("NetworkConnectivityManager: Capabilities fallback check - actually connected: $actuallyConnected")
        _isConnected.value = actuallyConnected
    }
}
