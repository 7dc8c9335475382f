package com.obrono.gcloudbackup.data.billing

import com.android.billingclient.api.ProductDetails
import com.android.billingclient.api.Purchase

/**
 * Sealed class representing the current state of the billing connection
 */
sealed class BillingState {
    object Initial : BillingState()
    object Connected : BillingState()
    object Disconnected : BillingState()
    /**
     * Set while a purchase is being submitted to the server.
     */
    object Processing : BillingState()
    data class ProductsLoaded(val products: List<ProductDetails>) : BillingState()
    data class PurchaseSuccess(val purchase: Purchase) : BillingState()
    data class PurchaseDeferred(val purchase: Purchase) : BillingState()
    object UserCancelled : BillingState()
    /**
     * For non-retryable submission errors, this carries the classifier's message.
     */
    data class Error(val message: String) : BillingState()
}
