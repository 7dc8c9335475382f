package com.obrono.gcloudbackup.domain.repository

/**
 * Data class for reprocessing operation results.
 * 
 * Represents the result of a reprocessing operation,
 * including progress information and status.
 * 
 * @property status Current status of the reprocessing operation
 * @property totalPhotos Total number of photos to process, null if unknown
 * @property processedCount Number of photos that have been processed, null if unknown
 * @property failedCount Number of photos that failed processing, null if unknown
 * @property startedAt Timestamp when the operation started, null if not started
 * @property completedAt Timestamp when the operation completed, null if not completed
 * @property isFromServer Indicates if the data comes from the server
 */
data class ReprocessingResult(
    val status: String,
    val totalPhotos: Int?,
    val processedCount: Int?,
    val failedCount: Int?,
    val startedAt: String?,
    val completedAt: String?,
    val isFromServer: Boolean = true
)
