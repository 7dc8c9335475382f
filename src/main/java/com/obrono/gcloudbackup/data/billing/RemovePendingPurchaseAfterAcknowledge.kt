/*
 * Deletes an acknowledged purchase from pending storage by its token; any exception is logged as a
 * warning and swallowed, never propagated.
 */
package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.Purchase
import timber.log.Timber

internal suspend fun BillingManager.removePendingPurchaseAfterAcknowledge(purchase: Purchase) {
    try {
        pendingPurchaseRepository.deletePendingPurchase(purchase.purchaseToken)
        Timber.tag("BillingManager").d("Removed purchase from pending database")
    } catch (e: Exception) {
        Timber.tag("BillingManager").w(e, "Failed to remove purchase from pending database")
    }
}
