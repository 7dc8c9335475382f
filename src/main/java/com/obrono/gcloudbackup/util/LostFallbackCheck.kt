/*
 * Waits 2000 ms, then publishes a fresh connectivity probe to _isConnected.
 */
package com.obrono.gcloudbackup.util

import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun NetworkConnectivityManager.lostFallbackCheck(currentTimestamp: Long) {
    delay(2000L)
    // Equal timestamps mean no later change was recorded during the wait; otherwise nothing is
    // written.
    if (lastConnectivityChange == currentTimestamp) {
        val actuallyConnected = checkActualConnectivity()
        Timber.d("NetworkConnectivityManager: Fallback check - actually connected: $actuallyConnected")
        _isConnected.value = actuallyConnected
    }
}
