package com.obrono.gcloudbackup.data.billing

// ============================================================================
// Purchase Error Classification
// ============================================================================
/**
 * Classified error result containing type, message, and retry decision
 */
data class ClassifiedError(
    val type: PurchaseErrorType,
    val message: String,
    val shouldRetry: Boolean,
    val httpStatus: Int?,
    val errorCode: String?,
    val exception: Exception? = null
)
