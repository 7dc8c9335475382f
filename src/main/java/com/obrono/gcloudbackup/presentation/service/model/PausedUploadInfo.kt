package com.obrono.gcloudbackup.presentation.service.model

/**
 * Information about a paused upload.
 *
 * @param fileId ID of the file
 * @param fileName Name of the file
 * @param fileSize Total file size in bytes
 * @param uploadedBytes Bytes uploaded before pausing
 * @param lastCompletedChunk Last chunk that was fully uploaded
 * @param totalChunks Total number of chunks
 * @param pausedAt When the upload was paused (epoch millis)
 * @param uploadSessionId Upload session identifier
 */
data class PausedUploadInfo(
    val fileId: Long,
    val fileName: String,
    val fileSize: Long,
    val uploadedBytes: Long,
    val lastCompletedChunk: Int,
    val totalChunks: Int,
    val pausedAt: Long = System.currentTimeMillis(),
    val uploadSessionId: String
) {
    /**
     * Truncating percent; coercing to 1 avoids division by zero for empty files. Example: 250 of
     * 1000 bytes gives 25, 999 gives 99.
     */
    val progress: Int get() = ((uploadedBytes * 100) / fileSize.coerceAtLeast(1)).toInt()
}
