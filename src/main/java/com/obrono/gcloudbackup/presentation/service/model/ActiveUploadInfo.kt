package com.obrono.gcloudbackup.presentation.service.model

/**
 * Information about an actively uploading file.
 *
 * @param fileId ID of the file
 * @param fileName Name of the file
 * @param fileSize Total file size in bytes
 * @param uploadedBytes Bytes uploaded so far
 * @param progress Progress percentage (0-100)
 * @param startTime When upload started (epoch millis)
 * @param isPendingPause True if pause was requested but not yet completed
 */
data class ActiveUploadInfo(
    val fileId: Long,
    val fileName: String,
    val fileSize: Long,
    val uploadedBytes: Long,
    val progress: Int,
    val startTime: Long = System.currentTimeMillis(),
    val isPendingPause: Boolean = false
) {
    /**
     * Completion is read from progress alone, not from uploadedBytes against fileSize, and any
     * value of 100 or more counts as complete.
     */
    val isComplete: Boolean get() = progress >= 100
}
