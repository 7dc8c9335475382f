/*
 * Sends one purchase to the server and lets a PurchaseSubmitCollector react to every state that
 * the submit flow emits.
 */
package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.Purchase
import com.obrono.gcloudbackup.data.remote.dto.PurchaseRequest
import kotlin.jvm.internal.Ref

internal suspend fun attemptSubmit(
    billingManager: BillingManager,
    purchaseRequest: PurchaseRequest,
    purchase: Purchase,
    retryCount: Ref.IntRef
) {
    // The retryCount reference is shared with the collector, which increments it in place.
    billingManager.submitPurchaseUseCase(purchaseRequest)
        .collect(
            PurchaseSubmitCollector(
                billingManager = billingManager,
                purchase = purchase,
                retryCount = retryCount
            )
        )
}
