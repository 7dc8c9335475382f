package com.obrono.gcloudbackup.presentation.service.model

/**
 * Progress model for upload sessions with concurrent upload support.
 */
data class UploadProgress(
    val sessionId: Long,
    val totalFiles: Int,
    val completedFiles: Int,
    val totalBytes: Long,
    val uploadedBytes: Long,
    val currentFileName: String?,
    val currentFileProgress: Int,
    val currentFileSize: Long,
    val currentFileUploadedBytes: Long,
    val activeUploads: List<ActiveUploadInfo> = emptyList(),
    val concurrentUploadCount: Int = 1,
    // Paused uploads info for scale-down mode
    val pausedUploads: List<PausedUploadInfo> = emptyList(),
    val uploadMode: UploadMode = UploadMode.SINGLE,
    val status: UploadStatus,
    val errorMessage: String? = null
) {
    val percentComplete: Int
        get() {
            // Guards the divisions by totalFiles below, so a zero or negative total reports 0.
            if (totalFiles <= 0) return 0
            // Calculate based on completed files plus current progress
            val fileProgress = completedFiles.toFloat() / totalFiles.toFloat() * 100f

            // In concurrent mode, sum the weighted progress of all active uploads
            val currentProgress = if (activeUploads.isNotEmpty()) {
                // Average progress across all active concurrent uploads
                val avgActiveProgress = activeUploads.map { it.progress }.average().toFloat()
                // Weight by number of files being processed in parallel
                (avgActiveProgress / 100f) * (100f / totalFiles) * activeUploads.size
            } else {
                // Single file upload: use current file progress
                if (currentFileProgress > 0) {
                    (currentFileProgress / 100f) * (100f / totalFiles)
                } else {
                    0f
                }
            }

            // Example: 10 files, 4 completed and 2 active averaging 50% gives 40 + 10 = 50. The
            // clamp keeps the result within 0..100.
            return (fileProgress + currentProgress).toInt().coerceIn(0, 100)
        }

    val displayFileName: String
        get() = when {
            // Only the first active upload is named; additionalFilesCount counts the rest.
            activeUploads.isNotEmpty() -> activeUploads.first().fileName.substringAfterLast('/')
            currentFileName != null -> currentFileName.substringAfterLast('/')
            else -> ""
        }

    val additionalFilesCount: Int
        get() = (activeUploads.size - 1).coerceAtLeast(0)

    val pausedCount: Int
        get() = pausedUploads.size

    val isConcurrentMode: Boolean
        get() = uploadMode == UploadMode.CONCURRENT || activeUploads.size > 1

    val isScaleDownMode: Boolean
        get() = pausedUploads.isNotEmpty() || uploadMode == UploadMode.SCALING_DOWN

    /** Aggregate progress for concurrent uploads */
    val aggregateFileProgress: Int
        get() = when {
            // Concurrent mode: calculate weighted average progress across all active uploads
            activeUploads.size > 1 -> {
                // The floor of 1 avoids division by zero when every active file has size 0; each
                // term is then 0.
                val totalSize = activeUploads.sumOf { it.fileSize }.coerceAtLeast(1L)
                // Each term is divided separately, so truncation adds up: at 50% with sizes 1 and
                // 3, 12 + 37 = 49.
                val weightedProgress = activeUploads.sumOf { 
                    (it.progress.toLong() * it.fileSize) / totalSize 
                }
                weightedProgress.toInt().coerceIn(0, 100)
            }
            // Single upload: use the active upload progress or current file progress
            activeUploads.size == 1 -> activeUploads.first().progress
            else -> currentFileProgress
        }
}
