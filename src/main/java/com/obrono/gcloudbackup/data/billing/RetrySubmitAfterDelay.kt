/*
 * Suspends for delayMs, then calls attemptSubmit again, passing the same purchase and mutable
 * retry counter.
 */
package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.Purchase
import kotlin.jvm.internal.Ref
import kotlinx.coroutines.delay

private suspend fun BillingManager.retrySubmitAfterDelay(
    delayMs: Long,
    purchase: Purchase,
    retryCount: Ref.IntRef,
) {
    delay(delayMs)
    attemptSubmit(purchase, retryCount)
}
