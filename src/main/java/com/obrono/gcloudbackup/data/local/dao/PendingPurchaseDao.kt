package com.obrono.gcloudbackup.data.local.dao

import androidx.room.Dao
import androidx.room.Insert
import androidx.room.OnConflictStrategy
import androidx.room.Query

import com.obrono.gcloudbackup.data.local.entity.PendingPurchaseEntity

import kotlinx.coroutines.flow.Flow

/**
 * With REPLACE, a conflicting row is deleted and the new entity inserted whole. retryCount and the
 * error fields therefore come from the passed entity, not the stored row. With the default
 * maxRetries of 10, rows with retryCount 0 to 9 count as retryable.
 */
@Dao
interface PendingPurchaseDao {

    /**
     * Insert a new pending purchase or update if token already exists
     */
    @Insert(onConflict = OnConflictStrategy.REPLACE)
    suspend fun insertPendingPurchase(purchase: PendingPurchaseEntity)

    /**
     * Get all pending purchases, ordered by oldest first (FIFO)
     */
    @Query("SELECT * FROM pending_purchases ORDER BY purchaseTime ASC")
    fun getAllPendingPurchases(): Flow<List<PendingPurchaseEntity>>

    /**
     * Get pending purchases that haven't exceeded max retry count
     */
    @Query("SELECT * FROM pending_purchases WHERE retryCount < :maxRetries ORDER BY purchaseTime ASC")
    suspend fun getRetryablePurchases(maxRetries: Int = 10): List<PendingPurchaseEntity>

    /**
     * Get pending purchase count
     */
    @Query("SELECT COUNT(*) FROM pending_purchases")
    suspend fun getPendingPurchaseCount(): Int

    /**
     * Delete a pending purchase by token
     */
    @Query("DELETE FROM pending_purchases WHERE purchaseToken = :token")
    suspend fun deletePendingPurchase(token: String)

    /**
     * Delete all pending purchases
     */
    @Query("DELETE FROM pending_purchases")
    suspend fun deleteAllPendingPurchases()

    /**
     * Update retry count and last error information
     */
    @Query("""
        UPDATE pending_purchases
        SET retryCount = retryCount + 1,
            lastRetryTime = :time,
            lastErrorType = :errorType,
            lastErrorMessage = :errorMessage,
            updatedAt = :updatedAt
        WHERE purchaseToken = :token
    """)
    /**
     * retryCount is raised in SQL, so each call adds exactly one to the stored value. The two time
     * defaults are evaluated separately and may differ slightly. A token with no row updates
     * nothing.
     */
    suspend fun incrementRetryCount(
        token: String,
        time: Long = System.currentTimeMillis(),
        errorType: String?,
        errorMessage: String?,
        updatedAt: Long = System.currentTimeMillis()
    )
}
