/*
 * Runs a suspend operation in a bounded retry loop and turns failures into ErrorInfo values by
 * matching keywords in exception messages. executeWithRetry takes its attempt count and pause
 * lengths from a RetryConfig object and returns Success or Failure with the number of attempts
 * made. executeWithRetryAndJobManagement launches that loop in a coroutine and sends its outcome
 * to the caller's callbacks. The other functions classify or reword errors and keep no state, so
 * one shared instance is enough.
 */
package com.obrono.gcloudbackup.presentation.store.manager

import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CancellationException
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Centralized error handling manager for Store operations
 * 
 * Provides consistent error handling, retry logic, and error categorization
 * across all Store operations.
 */
@Singleton
class StoreErrorHandlingManager @Inject constructor() {
    
    companion object {
        private const val TAG = "StoreErrorHandlingManager"
        private const val MAX_RETRY_ATTEMPTS = 3
        private val RETRY_DELAYS = listOf(1000L, 2000L, 4000L) // milliseconds
    }
    
    /**
     * Retry configuration for different types of operations
     */
    sealed class RetryConfig {
        /**
         * Pauses happen only between attempts, so a DataLoading run that keeps failing waits 1000
         * ms after attempt 1 and 2000 ms after attempt 2, then returns Failure after attempt 3.
         */
        object DataLoading : RetryConfig() {
            val maxAttempts: Int = 3
            val delays: List<Long> = listOf(1000L, 2000L, 4000L)
        }
        
        /**
         * Two attempts with one 1000 ms pause between them.
         */
        object UserInfo : RetryConfig() {
            val maxAttempts: Int = 2
            val delays: List<Long> = listOf(1000L, 3000L)
        }
        
        /**
         * A run that keeps failing makes five attempts and waits 500, 1000, 2000 and 3000 ms
         * between them, 6500 ms in total.
         */
        object BillingConnection : RetryConfig() {
            val maxAttempts: Int = 5
            val delays: List<Long> = listOf(500L, 1000L, 2000L, 3000L, 5000L)
        }
    }
    
    /**
     * Result of a retry operation
     */
    sealed class RetryResult<T> {
        data class Success<T>(val data: T) : RetryResult<T>()
        /**
         * attemptCount is the number of attempts that ran, so it equals the config's maxAttempts
         * when the last attempt fails.
         */
        data class Failure<T>(val error: ErrorInfo, val attemptCount: Int) : RetryResult<T>()
    }
    
    /**
     * Execute an operation with automatic retry logic
     */
    suspend fun <T> executeWithRetry(
        scope: CoroutineScope,
        config: RetryConfig,
        operation: suspend (attemptNumber: Int) -> T
    ): RetryResult<T> {
        // These are assigned in each branch of the when below. The compiler accepts reading them
        // only because every RetryConfig subtype is covered, so a new subtype needs its own branch
        // here.
        val maxAttempts: Int
        val delays: List<Long>
        
        when (config) {
            is RetryConfig.DataLoading -> {
                maxAttempts = config.maxAttempts
                delays = config.delays
            }
            is RetryConfig.UserInfo -> {
                maxAttempts = config.maxAttempts
                delays = config.delays
            }
            is RetryConfig.BillingConnection -> {
                maxAttempts = config.maxAttempts
                delays = config.delays
            }
        }
        
        // attempt counts from 0. Because repeat is inline, the returns inside the lambda exit
        // executeWithRetry itself.
        repeat(maxAttempts) { attempt ->
            try {
                Timber.tag(TAG).d("Attempting operation, attempt ${attempt + 1}/$maxAttempts")
                // The operation gets a 1-based attempt number, for example 1, 2 and 3 for
                // DataLoading.
                val result = operation(attempt + 1)
                Timber.tag(TAG).d("Operation succeeded on attempt ${attempt + 1}")
                return RetryResult.Success(result)
            } catch (e: CancellationException) {
                // Cancellation is rethrown so that a cancelled coroutine stops at once instead of
                // counting as a failed attempt and being retried.
                throw e
            } catch (e: Exception) {
                Timber.tag(TAG).w("Operation failed on attempt ${attempt + 1}: ${e.message}")
                
                // Only the final attempt builds the Failure. Its type comes from keyword matching,
                // and a null message is replaced by a text naming the attempt count.
                if (attempt == maxAttempts - 1) {
                    val errorInfo = ErrorInfo(
                        type = determineErrorType(e),
                        message = e.message ?: "Operation failed after $maxAttempts attempts"
                    )
                    return RetryResult.Failure(errorInfo, attempt + 1)
                }
                
                // If the list has fewer entries than the pauses needed, its last value is reused.
                // An empty list would make last() throw NoSuchElementException.
                val delayMs = delays.getOrElse(attempt) { delays.last() }
                Timber.tag(TAG).d("Waiting ${delayMs}ms before retry")
                delay(delayMs)
            }
        }
        
        // Only reached when no attempt was made at all
        val errorInfo = ErrorInfo(
            type = ErrorType.UNKNOWN_ERROR,
            message = "Unexpected error in retry logic"
        )
        
        return RetryResult.Failure(errorInfo, maxAttempts)
    }
    
    /**
     * Execute an operation and handle result with retry logic
     */
    fun <T> executeWithRetryAndJobManagement(
        scope: CoroutineScope,
        config: RetryConfig,
        onJobStarted: (Job) -> Unit,
        onSuccess: suspend (T) -> Unit,
        onFailure: suspend (ErrorInfo, Int) -> Unit,
        operation: suspend (attemptNumber: Int) -> T
    ) {
        // onSuccess and onFailure run inside this coroutine. Exceptions they throw are not caught
        // here and go to the scope.
        val job = scope.launch {
            when (val result = executeWithRetry(scope, config, operation)) {
                is RetryResult.Success -> {
                    onSuccess(result.data)
                }
                is RetryResult.Failure -> {
                    onFailure(result.error, result.attemptCount)
                }
            }
        }
        
        // The Job is handed over after launch returns, so the caller can keep it and cancel the
        // run. Cancelling it makes the loop throw CancellationException, so a callback that has
        // not run yet will not run.
        onJobStarted(job)
    }
    
    /**
     * Map a network-related error to an ErrorInfo
     */
    fun handleNetworkError(error: Throwable): ErrorInfo {
        // The first matching keyword wins, so "server timeout" becomes a NETWORK_ERROR with the
        // timeout text. A null message skips every check and reaches the else branch.
        return when {
            error.message?.contains("timeout", ignoreCase = true) == true -> {
                ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = "Connection timeout. Please check your internet connection and try again."
                )
            }
            error.message?.contains("no network", ignoreCase = true) == true -> {
                ErrorInfo(
                    type = ErrorType.NO_INTERNET,
                    message = "No internet connection. Please check your connection and try again."
                )
            }
            error.message?.contains("server", ignoreCase = true) == true -> {
                ErrorInfo(
                    type = ErrorType.SERVER_ERROR,
                    message = "Server error. Please try again in a moment."
                )
            }
            else -> {
                ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = error.message ?: "Network error occurred"
                )
            }
        }
    }
    
    /**
     * Handle billing-related errors
     */
    fun handleBillingError(error: Throwable): ErrorInfo {
        return when {
            // Because "billing" is checked first, a message such as "billing timeout" maps to
            // SERVER_ERROR, not NETWORK_TIMEOUT.
            error.message?.contains("billing", ignoreCase = true) == true -> {
                ErrorInfo(
                    type = ErrorType.SERVER_ERROR,
                    message = "Billing service unavailable. Please try again later."
                )
            }
            error.message?.contains("timeout", ignoreCase = true) == true -> {
                ErrorInfo(
                    type = ErrorType.NETWORK_TIMEOUT,
                    message = "Billing service timeout. Please try again."
                )
            }
            else -> {
                ErrorInfo(
                    type = ErrorType.SERVER_ERROR,
                    message = error.message ?: "Billing error occurred"
                )
            }
        }
    }
    
    /**
     * Determine error type from exception
     */
    private fun determineErrorType(exception: Throwable): ErrorType {
        // The order decides overlapping matches. "Network timeout" yields NETWORK_ERROR, not
        // NETWORK_TIMEOUT, and "no internet permission" yields NO_INTERNET.
        return when {
            exception.message?.contains("network", ignoreCase = true) == true -> ErrorType.NETWORK_ERROR
            exception.message?.contains("internet", ignoreCase = true) == true -> ErrorType.NO_INTERNET
            exception.message?.contains("server", ignoreCase = true) == true -> ErrorType.SERVER_ERROR
            exception.message?.contains("timeout", ignoreCase = true) == true -> ErrorType.NETWORK_TIMEOUT
            exception.message?.contains("billing", ignoreCase = true) == true -> ErrorType.SERVER_ERROR
            exception.message?.contains("permission", ignoreCase = true) == true -> ErrorType.UPLOAD_PERMISSION_DENIED
            else -> ErrorType.UNKNOWN_ERROR
        }
    }
    
    /**
     * Check if an error is recoverable
     */
    fun isRecoverableError(error: ErrorInfo): Boolean {
        // NO_INTERNET, UPLOAD_PERMISSION_DENIED and any other type count as not recoverable.
        return when (error.type) {
            ErrorType.NETWORK_ERROR,
            ErrorType.NETWORK_TIMEOUT,
            ErrorType.SERVER_ERROR -> true
            else -> false
        }
    }
    
    /**
     * Get user-friendly error message
     */
    fun getUserFriendlyMessage(error: ErrorInfo): String {
        // For UNKNOWN_ERROR and unlisted types, the stored message is passed through unchanged.
        // For Failures from executeWithRetry, that is the exception text or its fallback.
        return when (error.type) {
            ErrorType.NETWORK_ERROR -> "Connection problem. Please check your internet and try again."
            ErrorType.NETWORK_TIMEOUT -> "Connection timed out. Please try again."
            ErrorType.SERVER_ERROR -> "Server is temporarily unavailable. Please try again in a moment."
            ErrorType.NO_INTERNET -> "No internet connection. Please connect to the internet and try again."
            ErrorType.UPLOAD_PERMISSION_DENIED -> "Permission required. Please grant necessary permissions."
            ErrorType.UNKNOWN_ERROR -> error.message
            else -> error.message
        }
    }
}
