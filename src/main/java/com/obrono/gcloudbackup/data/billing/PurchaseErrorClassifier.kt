package com.obrono.gcloudbackup.data.billing

import android.content.Context
import com.obrono.gcloudbackup.R
import dagger.hilt.android.qualifiers.ApplicationContext
import java.net.ConnectException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import javax.inject.Inject
import javax.inject.Singleton
import javax.net.ssl.SSLException
import timber.log.Timber

/**
 * Classifies purchase errors into categories for proper handling.
 *
 * Classification rules based on error codes and HTTP status codes:
 * - Network errors (SocketTimeout, UnknownHost, Connect, SSL) → RETRYABLE
 * - HTTP 5xx (500, 502, 503, 504) → RETRYABLE
 * - HTTP 429 (Rate limit) → RETRYABLE
 * - Processing errors (INVALID_OPERATION, OperationFailed, etc.) → RETRYABLE
 * - Client errors (INVALID_PURCHASE, InvalidProductID, etc.) → NON_RETRYABLE
 * - Account errors (DeletedAccount, SuspendAccount, etc.) → NON_RETRYABLE
 */
@Singleton
class PurchaseErrorClassifier @Inject constructor(
    @ApplicationContext private val context: Context
) {
    companion object {
        private const val TAG = "PurchaseErrorClassifier"

        // Non-retryable error codes from our backend
        private val NON_RETRYABLE_ERRORS = setOf(
            "INVALID_PURCHASE",
            "DUPLICATE_PURCHASE",
            "SuspendAccount",
            "DeletedAccount",
            "ACCOUNT_EXPIRED",
            "InvalidProductID",
            "BILLING_IN_USE",              // Transaction already used by another account
            "INVALID_APPLE_TRANSACTION",
            "TRANSACTION_VERIFICATION_FAILED",
            "USER_NOT_FOUND",
            "UsedUserNameORLoginID",
            "InvalidEmail",
            "InvalidUsername",
            "InvalidPassword",
            "InvalidLicenceKey",
            "InvalidGiftToken",
            "InvalidVerificationCode",
            "SocialAccount"
        )

        // Retryable error codes (temporary server issues)
        private val RETRYABLE_ERRORS = setOf(
            "UPDATE_BILLING_FAILED",
            "UPDATE_USER_PLAN_FAILED",
            "INVALID_OPERATION",
            "OperationFailed",
            "DBError",
            "THROTTLED",
            "INTERNAL_ERROR",
            "FAILED",
            "TIMEOUT"
        )
    }

    /**
     * Classify an error based on exception type, HTTP status, and error code
     */
    fun classifyError(
        exception: Exception?,
        httpStatus: Int?,
        errorCode: String?
    ): ClassifiedError {
        Timber.tag(TAG).d("Classifying error: exception=$exception, httpStatus=$httpStatus, errorCode=$errorCode")

        // Check for network-related exceptions FIRST
        val errorType = when {
            // Exception checks run before any status or code check, so a timeout or TLS failure is
            // retried whatever status or code came with it. Subclasses of these exceptions match
            // too.
            exception is SocketTimeoutException -> PurchaseErrorType.RETRYABLE_ERROR
            exception is UnknownHostException -> PurchaseErrorType.RETRYABLE_ERROR
            exception is ConnectException -> PurchaseErrorType.RETRYABLE_ERROR
            exception is SSLException -> PurchaseErrorType.RETRYABLE_ERROR
            else -> classifyHttpError(httpStatus, errorCode)
        }

        // The retry flag depends only on the resolved type, never directly on the status or code.
        val shouldRetry = shouldRetry(errorType)
        val message = buildErrorMessage(errorType)

        Timber.tag(TAG).d("Classified as: $errorType, shouldRetry=$shouldRetry")

        // The raw status, code and exception are passed through unchanged next to the derived
        // type.
        return ClassifiedError(
            type = errorType,
            message = message,
            shouldRetry = shouldRetry,
            httpStatus = httpStatus,
            errorCode = errorCode,
            exception = exception
        )
    }

    /**
     * Classify HTTP status code and error code into PurchaseErrorType
     */
    private fun classifyHttpError(httpStatus: Int?, errorCode: String?): PurchaseErrorType {
        return when {
            // Specific handling for Error 429 (Rate Limit)
            httpStatus == 429 -> PurchaseErrorType.RETRYABLE_ERROR

            // HTTP 5xx errors are always retryable (server issues)
            httpStatus == 502 || httpStatus == 503 || httpStatus == 504 -> PurchaseErrorType.RETRYABLE_ERROR
            // This catches every other status from 500 to 599. A null status never matches a
            // range.
            httpStatus in 500..599 -> PurchaseErrorType.RETRYABLE_ERROR

            // HTTP 400 errors - check error code (this is where backend errors come)
            httpStatus == 400 -> {
                // Only a 400 response looks at the backend error code. Under any status other than
                // 400 or 404, the code is ignored.
                classifyBackendError(errorCode)
            }

            // HTTP 404 - check if it's USER_NOT_FOUND
            httpStatus == 404 -> {
                // A 404 with any other code, or none, becomes UNKNOWN_ERROR, which is still
                // retried.
                when (errorCode) {
                    "USER_NOT_FOUND" -> PurchaseErrorType.USER_NOT_FOUND
                    else -> PurchaseErrorType.UNKNOWN_ERROR
                }
            }

            else -> PurchaseErrorType.UNKNOWN_ERROR
        }
    }

    /**
     * Classify error based on backend error code
     */
    private fun classifyBackendError(errorCode: String?): PurchaseErrorType {
        return when {
            // A 400 without an error code is retried as UNKNOWN_ERROR.
            errorCode == null -> PurchaseErrorType.UNKNOWN_ERROR

            // Concurrent purchase
            errorCode == "PURCHASE_IN_PROGRESS" -> PurchaseErrorType.CONCURRENT_PURCHASE

            // Non-retryable errors → specific error types
            errorCode in NON_RETRYABLE_ERRORS -> mapSpecificError(errorCode)

            // Retryable errors → generic retryable type
            errorCode in RETRYABLE_ERRORS -> PurchaseErrorType.RETRYABLE_ERROR

            // Unknown error code → treat as retryable
            else -> {
                // UNKNOWN_ERROR maps to true in shouldRetry, so unrecognised codes are retried.
                Timber.tag(TAG).w("Unknown error code: $errorCode, treating as retryable")
                PurchaseErrorType.UNKNOWN_ERROR
            }
        }
    }

    /**
     * Map specific error codes to PurchaseErrorType
     */
    private fun mapSpecificError(errorCode: String): PurchaseErrorType {
        // Codes in NON_RETRYABLE_ERRORS without their own branch fall to INVALID_PURCHASE, for
        // example "InvalidEmail" or "SocialAccount". A new set entry gets that type unless it is
        // added here.
        return when (errorCode) {
            "INVALID_PURCHASE", "INVALID_APPLE_TRANSACTION", "TRANSACTION_VERIFICATION_FAILED" -> PurchaseErrorType.INVALID_PURCHASE
            "DUPLICATE_PURCHASE" -> PurchaseErrorType.DUPLICATE_PURCHASE
            "SuspendAccount" -> PurchaseErrorType.ACCOUNT_SUSPENDED
            "DeletedAccount" -> PurchaseErrorType.ACCOUNT_DELETED
            "ACCOUNT_EXPIRED" -> PurchaseErrorType.ACCOUNT_EXPIRED
            "USER_NOT_FOUND" -> PurchaseErrorType.USER_NOT_FOUND
            "InvalidProductID" -> PurchaseErrorType.INVALID_PRODUCT
            "BILLING_IN_USE" -> PurchaseErrorType.TRANSACTION_IN_USE
            else -> PurchaseErrorType.INVALID_PURCHASE
        }
    }

    /**
     * Determine if error is retryable based on type
     */
    private fun shouldRetry(errorType: PurchaseErrorType): Boolean {
        // This `when` has no else branch, so a new PurchaseErrorType will not compile until it is
        // listed as retryable or not.
        return when (errorType) {
            PurchaseErrorType.RETRYABLE_ERROR,
            PurchaseErrorType.UNKNOWN_ERROR,
            PurchaseErrorType.CONCURRENT_PURCHASE -> true

            PurchaseErrorType.INVALID_PURCHASE,
            PurchaseErrorType.DUPLICATE_PURCHASE,
            PurchaseErrorType.ACCOUNT_SUSPENDED,
            PurchaseErrorType.ACCOUNT_DELETED,
            PurchaseErrorType.USER_NOT_FOUND,
            PurchaseErrorType.ACCOUNT_EXPIRED,
            PurchaseErrorType.INVALID_PRODUCT,
            PurchaseErrorType.TRANSACTION_IN_USE -> false
        }
    }

    /**
     * Build user-friendly error message
     */
    private fun buildErrorMessage(errorType: PurchaseErrorType): String {
        // This is exhaustive like shouldRetry, so every type must get a message. Suspended,
        // deleted and missing accounts share the auto-logout text.
        return when (errorType) {
            PurchaseErrorType.RETRYABLE_ERROR,
            PurchaseErrorType.UNKNOWN_ERROR,
            PurchaseErrorType.CONCURRENT_PURCHASE -> context.getString(R.string.error_purchase_processing)

            PurchaseErrorType.ACCOUNT_SUSPENDED,
            PurchaseErrorType.ACCOUNT_DELETED,
            PurchaseErrorType.USER_NOT_FOUND -> context.getString(R.string.notification_auto_logout_message)

            PurchaseErrorType.INVALID_PURCHASE,
            PurchaseErrorType.TRANSACTION_IN_USE,
            PurchaseErrorType.INVALID_PRODUCT,
            PurchaseErrorType.ACCOUNT_EXPIRED -> context.getString(R.string.error_purchase_verification)

            PurchaseErrorType.DUPLICATE_PURCHASE -> context.getString(R.string.error_purchase_duplicate)
        }
    }
}
