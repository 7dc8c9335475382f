package com.obrono.gcloudbackup.data.billing

import kotlinx.coroutines.delay

/**
 * Start the billing connection again after a delay.
 * Launched from onBillingSetupFinished in startConnection.
 */
suspend fun delayedStartConnection(billingManager: BillingManager) {
    // Waits 2 seconds so reconnect attempts are spaced apart.
    delay(2000)
    billingManager.startConnection()
}
