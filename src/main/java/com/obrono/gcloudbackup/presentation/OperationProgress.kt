package com.obrono.gcloudbackup.presentation

/**
 * Represents a long-running operation with its item count
 */
data class OperationProgress(
    val operation: LongRunningOperation,
    val itemCount: Int
)
