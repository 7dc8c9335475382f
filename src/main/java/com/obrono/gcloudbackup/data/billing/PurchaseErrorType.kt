package com.obrono.gcloudbackup.data.billing

/**
 * Categories of purchase errors, used to decide how each error is handled
 */
enum class PurchaseErrorType {
    /**
     * Temporary error - can retry
     */
    RETRYABLE_ERROR,

    /**
     * Purchase is invalid
     */
    INVALID_PURCHASE,

    /**
     * Purchase already processed (duplicate)
     */
    DUPLICATE_PURCHASE,

    /**
     * User account suspended
     */
    ACCOUNT_SUSPENDED,

    /**
     * User account deleted
     */
    ACCOUNT_DELETED,

    /**
     * User account expired
     */
    ACCOUNT_EXPIRED,

    /**
     * User not found in backend
     */
    USER_NOT_FOUND,

    /**
     * Invalid product ID
     */
    INVALID_PRODUCT,

    /**
     * Transaction ID already used by another account
     */
    TRANSACTION_IN_USE,

    /**
     * Concurrent purchase in progress - retry later
     */
    CONCURRENT_PURCHASE,

    /**
     * Unknown error - treat as retryable
     */
    UNKNOWN_ERROR
}
