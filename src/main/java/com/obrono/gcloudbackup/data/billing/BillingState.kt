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
     * Set while a refused submission is retried, and when it is queued for background retry.
     */
    data class PendingValidation(val message: String) : BillingState()
    /**
     * Set before a submission that failed on the network is sent again.
     */
    object PendingRetry : BillingState()
    /**
     * Set when neither the submission nor the user-info check could settle the purchase; its
     * pending record stays for a retry at a later launch.
     */
    object ProcessingStatus : BillingState()
    /**
     * The purchase was acknowledged, but the server reported it as already processed or refused
     * it for good; carries the message for the user.
     */
    data class Warning(val message: String) : BillingState()
    /**
     * For non-retryable submission errors, this carries the classifier's message.
     */
    data class Error(val message: String) : BillingState()
}
