package com.obrono.gcloudbackup.data.local.entity

import androidx.room.Entity
import androidx.room.PrimaryKey

/**
 * Pending purchase entity
 * 
 * Stores purchases that are kept for a later retry.
 */
@Entity(tableName = "pending_purchases")
data class PendingPurchaseEntity(
    @PrimaryKey
    val purchaseToken: String,
    
    val productId: String,
    
    val orderId: String?,
    
    val purchaseTime: Long,
    
    val purchaseType: Int,
    
    /**
     * Full purchase JSON
     */
    val originalJson: String,
    
    /**
     * Number of retry attempts
     */
    val retryCount: Int = 0,
    
    /**
     * Timestamp of last retry attempt (epoch millis)
     */
    val lastRetryTime: Long = 0,
    
    /**
     * Error type from last attempt
     */
    val errorType: String? = null,
    
    /**
     * Error message from last attempt
     */
    val errorMessage: String? = null,
    
    /**
     * When this record was created (epoch millis)
     */
    val createdAt: Long = System.currentTimeMillis(),
    
    /**
     * When this record was last updated (epoch millis)
     */
    val updatedAt: Long = System.currentTimeMillis()
)
