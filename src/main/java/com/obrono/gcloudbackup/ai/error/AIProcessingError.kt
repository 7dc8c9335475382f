/*
 * Models each way image and model processing can fail as a closed set of error values, each
 * carrying a readable message and a flag saying whether a retry could succeed. Network, HTTP,
 * file, image, model, validation and resource cases are data classes built from the failing path,
 * code or exception, while OutOfMemory is one shared object. The companion object maps raw HTTP
 * codes and caught exceptions onto these cases. Callers can then branch on the subtype with an
 * exhaustive when and read isRetryable to decide whether to try again.
 */
package com.obrono.gcloudbackup.ai.error

import java.io.IOException
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.net.ssl.SSLException

/**
 * Sealed class representing AI processing errors
 * Provides specific error types for different failure scenarios
 */
sealed class AIProcessingError {

    /**
     * Descriptive error message
     */
    abstract val message: String

    /**
     * Whether this error is transient and retryable
     */
    abstract val isRetryable: Boolean

    // Network Errors
    data class NetworkError(val cause: Exception? = null) : AIProcessingError() {
        /**
         * The message is fixed at construction, so a null cause, or a cause whose message is null,
         * gives "Network error: Unknown".
         */
        override val message: String = "Network error: ${cause?.message ?: "Unknown"}"
        override val isRetryable: Boolean = true
    }

    data class ServerError(val httpCode: Int, val serverMessage: String?) : AIProcessingError() {
        override val message: String = "Server error HTTP $httpCode: ${serverMessage ?: "Unknown"}"
        /**
         * Any code may be passed, but only 500 to 599 counts as retryable: 503 gives true, while
         * 404 passed here gives false. fromHttpCode only builds this type for 5xx codes.
         */
        override val isRetryable: Boolean = httpCode in 500..599
    }

    data class ClientError(val httpCode: Int, val serverMessage: String?) : AIProcessingError() {
        override val message: String = "Client error HTTP $httpCode: ${serverMessage ?: "Unknown"}"
        /**
         * Among client errors only 429 is retryable, so 400, 401 and 404 all give false.
         */
        override val isRetryable: Boolean = httpCode == 429 // Rate limiting is retryable
    }

    data class TimeoutError(val operation: String) : AIProcessingError() {
        override val message: String = "Timeout during $operation"
        override val isRetryable: Boolean = true
    }

    // File Errors
    data class FileNotFound(val path: String) : AIProcessingError() {
        override val message: String = "File not found: $path"
        override val isRetryable: Boolean = false
    }

    data class NoReadPermission(val path: String) : AIProcessingError() {
        override val message: String = "No read permission: $path"
        override val isRetryable: Boolean = false
    }

    data class EmptyFile(val path: String) : AIProcessingError() {
        override val message: String = "File is empty: $path"
        override val isRetryable: Boolean = false
    }

    data class NotAFile(val path: String) : AIProcessingError() {
        override val message: String = "Path is not a file: $path"
        override val isRetryable: Boolean = false
    }

    // Image Errors
    data class CorruptedImage(val path: String, val cause: Exception? = null) : AIProcessingError() {
        override val message: String = "Corrupted image: $path"
        override val isRetryable: Boolean = false
    }

    data class UnsupportedFormat(val mimeType: String) : AIProcessingError() {
        override val message: String = "Unsupported format: $mimeType"
        override val isRetryable: Boolean = false
    }

    data class RawThumbnailFailed(val path: String) : AIProcessingError() {
        override val message: String = "RAW thumbnail extraction failed: $path"
        override val isRetryable: Boolean = false
    }

    // Model Errors
    data class ModelNotReady(val modelType: String) : AIProcessingError() {
        override val message: String = "Model not ready: $modelType"
        override val isRetryable: Boolean = true
    }

    data class InferenceError(val stage: String, val cause: Exception) : AIProcessingError() {
        /**
         * The cause is required here, but its message may be null, in which case the template
         * inserts the text "null".
         */
        override val message: String = "Inference error at $stage: ${cause.message}"
        override val isRetryable: Boolean = false
    }

    // Validation Errors
    data class ValidationError(val field: String, val reason: String) : AIProcessingError() {
        override val message: String = "Validation failed for $field: $reason"
        override val isRetryable: Boolean = false
    }

    data class InvalidEmbedding(val reason: String) : AIProcessingError() {
        override val message: String = "Invalid embedding: $reason"
        override val isRetryable: Boolean = false
    }

    // Resource Errors
    data class LowMemory(val availableMB: Long) : AIProcessingError() {
        override val message: String = "Low memory (${availableMB}MB available)"
        /**
         * Both low memory and low battery are marked retryable, unlike OutOfMemory.
         */
        override val isRetryable: Boolean = true
    }

    data class LowBattery(val level: Int, val isCharging: Boolean) : AIProcessingError() {
        override val message: String = "Low battery ($level%), not charging"
        override val isRetryable: Boolean = true
    }

    /**
     * Being an object, every use refers to the same instance, so it can be matched and compared
     * without fields.
     */
    object OutOfMemory : AIProcessingError() {
        override val message: String = "Out of memory"
        override val isRetryable: Boolean = false
    }

    // Generic errors
    data class Unknown(
        val cause: Exception? = null,
        override val message: String = cause?.message ?: "Unknown error"
    ) : AIProcessingError() {
        /**
         * The message defaults to the cause's message, or to "Unknown error" when the cause or its
         * message is null. A caller can pass an explicit message instead, as fromHttpCode does.
         */
        override val isRetryable: Boolean = false
    }

    /**
     * Both mapping functions agree: for any exception, isRetryableException(e) matches
     * fromException(e).isRetryable.
     */
    companion object {
        /**
         * Create error from HTTP response code
         */
        fun fromHttpCode(code: Int, message: String?): AIProcessingError {
            // For example, 404 maps to a ClientError, 502 to a ServerError, and 302 or 0 to a
            // non-retryable Unknown whose message reads "HTTP 302: ..." with the given text.
            return when {
                code in 400..499 -> ClientError(code, message)
                code in 500..599 -> ServerError(code, message)
                else -> Unknown(message = "HTTP $code: ${message ?: "Unknown"}")
            }
        }

        /**
         * Detect if exception is retryable
         */
        fun isRetryableException(e: Exception): Boolean {
            // SocketTimeoutException, ConnectException, UnknownHostException and SSLException are
            // all subclasses of IOException, so any IOException returns true and every other
            // exception returns false.
            return when (e) {
                is SocketTimeoutException -> true
                is ConnectException -> true
                is UnknownHostException -> true // DNS failure
                is SSLException -> true
                is IOException -> true
                else -> false
            }
        }

        /**
         * Create error from exception
         */
        fun fromException(e: Exception): AIProcessingError {
            // The first matching branch wins, so a SocketTimeoutException becomes a TimeoutError
            // before the general IOException branch is reached. Moving the IOException line higher
            // would turn timeouts into NetworkError.
            return when {
                e is SocketTimeoutException -> TimeoutError("network request")
                e is ConnectException -> NetworkError(e)
                e is UnknownHostException -> NetworkError(e)
                e is SSLException -> NetworkError(e)
                e is IOException -> NetworkError(e)
                e is OutOfMemoryError -> OutOfMemory
                else -> Unknown(e)
            }
        }
    }
}
