/*
 * Delays by DEBOUNCE_DELAY, then sets _isConnected to the result of a fresh connectivity probe.
 */
package com.obrono.gcloudbackup.util

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun NetworkConnectivityManager.lostDebounceCheck(currentTimestamp: Long) {
    delay(DEBOUNCE_DELAY)
    // Only check if no other connectivity change happened
    if (lastConnectivityChange == currentTimestamp) {
        val actuallyConnected = checkActualConnectivity()
        Timber.d("NetworkConnectivityManager: After debounce check - actually connected: $actuallyConnected")
        // The probed value can be true, so a brief drop followed by recovery within the delay
        // leaves the state connected.
        _isConnected.value = actuallyConnected
    }
}
