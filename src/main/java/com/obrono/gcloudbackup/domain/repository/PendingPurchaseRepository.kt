/*
 * Declares storage for Play Billing purchases kept as pending with optional error details. Entries
 * can be saved, counted, listed as retryable with a maxRetries default of 10, retried with a
 * higher count by purchase token, deleted, or observed as a Flow.
 */
package com.obrono.gcloudbackup.domain.repository

import com.android.billingclient.api.Purchase
import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity
import kotlinx.coroutines.flow.Flow

interface PendingPurchaseRepository {
    suspend fun savePendingPurchase(purchase: Purchase, errorType: String? = null, errorMessage: String? = null)
    suspend fun getPendingPurchaseCount(): Int
    suspend fun getRetryablePurchases(maxRetries: Int = 10): List<PendingPurchaseEntity>
    suspend fun incrementRetryCount(purchaseToken: String, errorType: String?, errorMessage: String?)
    suspend fun deletePendingPurchase(purchaseToken: String)
    fun getAllPendingPurchases(): Flow<List<PendingPurchaseEntity>>
    suspend fun deleteAllPendingPurchases()
}
