/*
 * Holds one purchase record, as carried in PurchaseResponse.data, with IDs, token, status and
 * string timestamps.
 */
package com.obrono.gcloudbackup.data.remote.dto

data class PurchaseData(
    val id: Int,
    val userId: Int,
    val productId: String,
    val purchaseToken: String,
    val originalTransactionId: String,
    val purchaseType: Int,
    val status: String,
    val createdAt: String,
    val updatedAt: String
)
