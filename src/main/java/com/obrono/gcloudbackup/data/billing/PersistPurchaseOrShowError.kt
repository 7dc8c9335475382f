/*
 * Saves a purchase whose submission failed into pending storage with its classified error type and
 * message, then enqueues background submission for its token and marks billing state deferred. If
 * any step throws, billing state becomes an error carrying the request's message.
 */
package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.Purchase
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.PurchaseResponse
import timber.log.Timber

internal suspend fun BillingManager.persistPurchaseOrShowError(
    purchase: Purchase,
    error: ClassifiedError,
    state: RequestState<PurchaseResponse>,
) {
    try {
        pendingPurchaseRepository.savePendingPurchase(
            purchase = purchase,
            errorType = error.type.name,
            errorMessage = error.message
        )
        purchaseWorkManager.enqueuePurchaseSubmission(purchase.purchaseToken, 0)
        Timber.tag("BillingManager").i("Purchase persisted and WorkManager enqueued")
        _billingState.value = BillingState.PurchaseDeferred(purchase)
    } catch (e: Exception) {
        Timber.tag("BillingManager").e(e, "Failed to persist purchase")
        // The cast requires callers to pass a RequestState.Error; any other state throws from
        // here.
        _billingState.value = BillingState.Error((state as RequestState.Error).message)
    }
}
