/*
 * Stores Play Billing purchases in a local table through PendingPurchaseDao so they can be
 * retried, keyed by purchase token. A save writes a fresh row with its counters at zero and its
 * timestamps set to now. Each retry then updates that row's count, error fields and times through
 * incrementRetryCount. Every operation logs under one Timber tag, and the class is a singleton, so
 * all callers share one instance and one DAO.
 */
package com.obrono.gcloudbackup.data.repository

import com.android.billingclient.api.Purchase
import com.obrono.gcloudbackup.data.local.dao.PendingPurchaseDao
import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity
import com.obrono.gcloudbackup.domain.repository.PendingPurchaseRepository

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.Flow

import timber.log.Timber

@Singleton
class PendingPurchaseRepositoryImpl @Inject constructor(
    private val dao: PendingPurchaseDao
) : PendingPurchaseRepository {

    companion object {
        private const val TAG = "PendingPurchaseRepo"
    }

    override suspend fun savePendingPurchase(
        purchase: Purchase,
        errorType: String?,
        errorMessage: String?
    ) {
        // The arguments are positional, so their order must match the entity constructor. Token,
        // first product ID (empty if there is none), order ID, purchase time and raw JSON come
        // from the purchase. The numeric fields start at 0, and the last two get the current time.
        val entity = PendingPurchaseEntity(
            purchase.purchaseToken,
            purchase.products.firstOrNull() ?: "",
            purchase.orderId,
            purchase.purchaseTime,
            0,
            purchase.originalJson,
            0,
            0L,
            errorType,
            errorMessage,
            System.currentTimeMillis(),
            System.currentTimeMillis()
        )
        Timber.tag(TAG).d("Saving pending purchase: ${purchase.purchaseToken}")
        dao.insertPendingPurchase(entity)
    }

    /**
     * The DAO flow is passed straight through, with no mapping or logging.
     */
    override fun getAllPendingPurchases(): Flow<List<PendingPurchaseEntity>> {
        return dao.getAllPendingPurchases()
    }

    /**
     * Which rows count as retryable for the given maxRetries is decided entirely by the DAO query.
     * This method only logs how many it found.
     */
    override suspend fun getRetryablePurchases(maxRetries: Int): List<PendingPurchaseEntity> {
        val purchases = dao.getRetryablePurchases(maxRetries)
        Timber.tag(TAG).d("Found ${purchases.size} retryable purchases")
        return purchases
    }

    override suspend fun deletePendingPurchase(purchaseToken: String) {
        Timber.tag(TAG).d("Deleting pending purchase: $purchaseToken")
        dao.deletePendingPurchase(purchaseToken)
    }

    override suspend fun deleteAllPendingPurchases() {
        // This clears every stored purchase, not only the ones that have been retried.
        Timber.tag(TAG).d("Deleting ALL pending purchases")
        dao.deleteAllPendingPurchases()
    }

    override suspend fun incrementRetryCount(
        purchaseToken: String,
        errorType: String?,
        errorMessage: String?
    ) {
        Timber.tag(TAG).d("Incrementing retry count for: $purchaseToken")
        // time and updatedAt come from two separate clock reads, so they can differ by a
        // millisecond.
        dao.incrementRetryCount(
            token = purchaseToken,
            time = System.currentTimeMillis(),
            errorType = errorType,
            errorMessage = errorMessage,
            updatedAt = System.currentTimeMillis()
        )
    }

    override suspend fun getPendingPurchaseCount(): Int {
        val count = dao.getPendingPurchaseCount()
        Timber.tag(TAG).d("Pending purchase count: $count")
        return count
    }
}
