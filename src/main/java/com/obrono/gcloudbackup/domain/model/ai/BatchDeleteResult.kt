package com.obrono.gcloudbackup.domain.model.ai

/**
 * Result of a batch delete operation
 */
data class BatchDeleteResult(
    val deletedCount: Int,
    val failedCount: Int
)
