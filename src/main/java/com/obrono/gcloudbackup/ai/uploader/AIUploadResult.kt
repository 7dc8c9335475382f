package com.obrono.gcloudbackup.ai.uploader

import com.obrono.gcloudbackup.ai.error.AIProcessingError

/**
 * Result of uploading AI data.
 */
sealed class AIUploadResult {
    data class Success(val message: String) : AIUploadResult()
    data class PartialSuccess(val labelsUploaded: Boolean, val facesUploaded: Boolean) : AIUploadResult()
    data class Failed(
        val error: String,
        val exception: Exception? = null,
        val errorType: AIProcessingError? = null
    ) : AIUploadResult() {
        /**
         * Check if this failure is retryable using typed exception info.
         * Prefers errorType if available, falls back to exception-based classification.
         */
        fun isRetryable(): Boolean {
            // A non-null errorType decides alone; otherwise the exception is classified, and when
            // none was captured a bare Exception() is classified instead.
            return errorType?.isRetryable
                ?: AIProcessingError.isRetryableException(exception ?: Exception())
        }
    }
    /**
     * Singleton case, so compare with == or `is` rather than constructing it.
     */
    object NoDataToUpload : AIUploadResult()
}
