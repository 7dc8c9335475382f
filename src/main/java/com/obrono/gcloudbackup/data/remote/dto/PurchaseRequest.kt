/*
 * Bundles the product ID, purchase type, token and original transaction ID into one request
 * object.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class PurchaseRequest(
    val productID: String,
    val purchaseType: Int,
    val purchaseToken: String,
    val originalTransactionID: String
)
