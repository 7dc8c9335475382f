/*
 * Turns failures from network calls and uploads into ErrorInfo values that carry a type, a display
 * message and flags, which callers then query through shouldStopBackup and shouldLogout. An
 * HttpException body is read once and parsed with Gson into a code and a message. mapErrorCode
 * then resolves them in a fixed order: the (HTTP status, code) table, then a catch-all for codes
 * that need a status, then the code-only table, and finally a generic unknown error. Messages come
 * from string resources through a weakly held application context set by initialize, and fall back
 * to English literals when there is no context. Other exceptions are classified by their type;
 * mapUploadException gives upload-specific types and passes any type it does not list to
 * mapException.
 */
package com.obrono.gcloudbackup.util

import android.content.Context
import android.util.Log
import com.obrono.gcloudbackup.R
import com.google.gson.Gson
import com.google.gson.JsonParseException
import java.io.FileNotFoundException
import java.io.IOException
import java.lang.ref.WeakReference
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import org.json.JSONException
import retrofit2.HttpException

/**
 * Centralized error handling for API responses
 *
 * This object maps API error codes and HTTP status codes to user-friendly messages.
 */
object ErrorHandler {

    /**
     * Holds the application context weakly so this singleton does not keep it alive. It is null
     * until initialize runs, and getString treats a null reference and a cleared one the same way.
     */
    private var contextRef: WeakReference<Context>? = null

    /**
     * Resolves a string resource when a context is available and otherwise returns the given
     * English fallback, so every message in this object degrades to English instead of failing
     * before initialize is called.
     */
    private fun getString(resId: Int, fallback: String): String {
        return contextRef?.get()?.getString(resId) ?: fallback
    }

    /**
     * One shared Gson instance, used only by parseApiError to read error bodies.
     */
    private val gson = Gson()

    /** An (HTTP status, API error code) pair, compared by value. */
    private data class HttpErrorKey(val httpStatus: Int, val errorCode: Int)

    /**
     * Checked first whenever an HTTP status is known, because the same API code can mean different
     * things under different statuses. Code 1051 is a skipped duplicate under 403 or 409 but a
     * deleted device under 404. Code 1007 means a logout under 401 but an existing social account
     * under 200. mapErrorCode uses the plain literal messages here and does not resolve
     * messageResId, even where one is set.
     */
    private val httpStatusErrorCodeMap: Map<HttpErrorKey, ErrorInfo> = mapOf(
        HttpErrorKey(401, 1007) to ErrorInfo(
            type = ErrorType.ACCOUNT_DELETED,
            message = "Authentication failed. Please log in again",
            requiresLogout = true,
        ),
        HttpErrorKey(200, 1007) to ErrorInfo(
            type = ErrorType.SOCIAL_ACCOUNT_EXISTS,
            message = "Account already exists with this login",
            requiresLogout = false,
        ),
        HttpErrorKey(403, 1051) to ErrorInfo(
            type = ErrorType.UPLOAD_FILE_ALREADY_EXISTS,
            message = "File already exists - skipping to next file",
            requiresLogout = false,
        ),
        HttpErrorKey(404, 1051) to ErrorInfo(
            type = ErrorType.DELETED_DEVICE,
            message = "Device has been deleted",
            messageResId = R.string.error_device_deleted,
            requiresLogout = true,
        ),
        HttpErrorKey(409, 1051) to ErrorInfo(
            type = ErrorType.UPLOAD_FILE_ALREADY_EXISTS,
            message = "File already exists - skipping to next file",
            requiresLogout = false,
        ),
        HttpErrorKey(400, 1000) to ErrorInfo(
            type = ErrorType.UNKNOWN_ERROR,
            message = "Invalid parameters",
            requiresLogout = false,
        ),
        HttpErrorKey(422, 1000) to ErrorInfo(
            type = ErrorType.QUOTA_EXCEEDED,
            message = "Storage full • Upgrade your plan to continue protecting your precious memories",
            requiresLogout = true,
            shouldStopBackup = false,
        ),
        HttpErrorKey(426, 1000) to ErrorInfo(
            type = ErrorType.QUOTA_EXCEEDED,
            message = "Storage full • Upgrade your plan to continue protecting your precious memories",
            requiresLogout = true,
            shouldStopBackup = false,
        ),
        HttpErrorKey(400, 10) to ErrorInfo(
            type = ErrorType.INVALID_MULTIPART_UPLOAD_ID,
            message = "Upload session expired - restarting from beginning",
            isRetryable = false,
            errorCode = 10,
            requiresLogout = false,
        ),
        HttpErrorKey(404, 1) to ErrorInfo(
            type = ErrorType.USER_NOT_FOUND,
            message = "User not found",
            requiresLogout = true,
        ),
        HttpErrorKey(500, 1) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Server operation failed",
            requiresLogout = false,
        ),
        HttpErrorKey(403, 1020) to ErrorInfo(
            type = ErrorType.RATE_LIMITED,
            message = "Too many attempts. Please try again later",
            messageResId = R.string.error_rate_limited_attempts,
            requiresLogout = false,
        ),
        HttpErrorKey(500, 1020) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Server exceeded retry limit",
            requiresLogout = false,
        ),
        HttpErrorKey(400, 1034) to ErrorInfo(
            type = ErrorType.ACCOUNT_DELETED,
            message = "This account has been deleted",
            messageResId = R.string.error_account_deleted,
            requiresLogout = true,
        ),
        HttpErrorKey(403, 1034) to ErrorInfo(
            type = ErrorType.ACCOUNT_DELETED,
            message = "This account has been deleted",
            messageResId = R.string.error_account_deleted,
            requiresLogout = true,
        ),
        HttpErrorKey(500, 1029) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Server error occurred",
            requiresLogout = false,
        ),
        HttpErrorKey(502, 1029) to ErrorInfo(
            type = ErrorType.BAD_GATEWAY,
            message = "Service temporarily unavailable",
            requiresLogout = false,
        ),
        HttpErrorKey(503, 1029) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Service unavailable",
            requiresLogout = false,
        ),
        HttpErrorKey(504, 1029) to ErrorInfo(
            type = ErrorType.GATEWAY_TIMEOUT,
            message = "Request timed out",
            requiresLogout = false,
        ),
        HttpErrorKey(500, 1034) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Server error occurred",
            requiresLogout = false,
        ),
        HttpErrorKey(502, 1034) to ErrorInfo(
            type = ErrorType.BAD_GATEWAY,
            message = "Service temporarily unavailable",
            requiresLogout = false,
        ),
        HttpErrorKey(503, 1034) to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Service unavailable",
            requiresLogout = false,
        ),
        HttpErrorKey(504, 1034) to ErrorInfo(
            type = ErrorType.GATEWAY_TIMEOUT,
            message = "Request timed out",
            requiresLogout = false,
        ),
    )

    /**
     * Code-only table, consulted after the status-aware checks in mapErrorCode. Keys 500, 502, 504
     * and 429 are HTTP statuses, not API codes. They match when an error body carries a message
     * but no code, because the caller then passes the HTTP status as the code. Entries for codes
     * also in httpStatusDependentCodes (1, 1000, 1007, 1020, 1029, 1034, 1051) are reached only
     * when no status is supplied.
     */
    private val errorCodeMap: Map<Int, ErrorInfo> = mapOf(

        // Authentication & User Errors
        1005 to ErrorInfo(
            type = ErrorType.ACCOUNT_DELETED,
            message = "Your session has expired. Please log in again",
            messageResId = R.string.error_token_blacklisted,
            requiresLogout = true
        ),

        1003 to ErrorInfo(
            type = ErrorType.INVALID_EMAIL,
            message = "Invalid email address",
            messageResId = R.string.error_invalid_email
        ),
        1004 to ErrorInfo(
            type = ErrorType.INVALID_PASSWORD,
            message = "Invalid password",
            messageResId = R.string.error_invalid_password
        ),
        1020 to ErrorInfo(
            type = ErrorType.RATE_LIMITED,
            message = "Too many attempts. Please try again later",
            messageResId = R.string.error_rate_limited_attempts
        ),
        1034 to ErrorInfo(
            type = ErrorType.ACCOUNT_DELETED,
            message = "This account has been deleted",
            messageResId = R.string.error_account_deleted,
            requiresLogout = true
        ),

        1007 to ErrorInfo(
            type = ErrorType.SOCIAL_ACCOUNT_EXISTS,
            message = "Account already exists with this social login",
            messageResId = R.string.error_social_account_exists,
            isRetryable = false
        ),
        1053 to ErrorInfo(
            type = ErrorType.UPGRADE_YOUR_ACCOUNT,
            message = "Upgrade your account to continue using this feature",
            messageResId = R.string.error_account_expired,
            requiresLogout = true,
            shouldStopBackup = false
        ),

        // Quota Errors
        1000 to ErrorInfo(
            type = ErrorType.QUOTA_EXCEEDED,
            message = "Storage full • Upgrade your plan to continue protecting your precious memories",
            messageResId = R.string.error_quota_exceeded,
            requiresLogout = true,
            shouldStopBackup = false
        ),

        // Family Plan Errors
        1030 to ErrorInfo(
            type = ErrorType.UNKNOWN_ERROR,
            message = "You are already a member of this family plan",
            messageResId = R.string.error_family_plan_already_member,
            requiresLogout = false
        ),
        1035 to ErrorInfo(
            type = ErrorType.RATE_LIMITED,
            message = "Too many requests. Please try again later",
            messageResId = R.string.error_rate_limited_attempts
        ),
        1008 to ErrorInfo(
            type = ErrorType.EMAIL_ALREADY_EXISTS,
            message = "An account with this email already exists",
            messageResId = R.string.error_email_exists
        ),
        1055 to ErrorInfo(
            type = ErrorType.INVALID_REFERRAL,
            message = "Invalid referral code",
            messageResId = R.string.error_invalid_referral
        ),
        1031 to ErrorInfo(
            type = ErrorType.INVALID_VERIFICATION_CODE,
            message = "Invalid verification code",
            messageResId = R.string.error_verification_code
        ),
        1036 to ErrorInfo(
            type = ErrorType.VERIFICATION_ATTEMPTS_EXCEEDED,
            message = "Too many verification attempts. Please request a new code",
            messageResId = R.string.error_verification_exceeded
        ),

        1002 to ErrorInfo(
            type = ErrorType.EMAIL_NOT_FOUND,
            message = "Email address not found",
            messageResId = R.string.error_email_not_found
        ),
        1032 to ErrorInfo(
            type = ErrorType.SOCIAL_ACCOUNT_PASSWORD_RESET,
            message = "This account uses social login",
            messageResId = R.string.error_social_account_password_reset
        ),

        2 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_OWNER_CANNOT_REMOVE_SELF,
            message = "Owner cannot remove themselves from the family plan",
            messageResId = R.string.error_family_plan_owner_cannot_remove_self,
            shouldStopBackup = false
        ),
        1027 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_INVALID_REFERRAL_CODE,
            message = "This referral link is invalid. Please check the link and try again.",
            messageResId = R.string.error_family_plan_invalid_referral_link
        ),
        1069 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_EXPIRED_REFERRAL_CODE,
            message = "This referral link has expired. Please request a new invite from the family plan owner.",
            messageResId = R.string.error_family_plan_expired_referral
        ),
        1028 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_LIMIT_EXCEEDED_MEMBERS,
            message = "This family plan has reached its member limit",
            messageResId = R.string.error_family_plan_limit_exceeded_members,
            shouldStopBackup = false
        ),
        1066 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_ALREADY_IN_ANOTHER,
            message = "You are already a member of another family plan",
            messageResId = R.string.error_family_plan_already_in_another
        ),
        1057 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_UNAUTHORIZED,
            message = "You don't have permission to perform this action",
            messageResId = R.string.error_family_plan_unauthorized
        ),
        1065 to ErrorInfo(
            type = ErrorType.FAMILY_PLAN_INACTIVE,
            message = "This family plan is no longer active",
            messageResId = R.string.error_family_plan_inactive,
            shouldStopBackup = false
        ),

        // HTTP Status Mappings (mapped to error codes)
        500 to ErrorInfo(
            type = ErrorType.SERVER_ERROR,
            message = "Server error. Please try again later",
            messageResId = R.string.error_server_retry
        ),
        502 to ErrorInfo(
            type = ErrorType.BAD_GATEWAY,
            message = "Service temporarily unavailable",
            messageResId = R.string.error_bad_gateway_unavailable
        ),
        504 to ErrorInfo(
            type = ErrorType.GATEWAY_TIMEOUT,
            message = "Request timed out. Please try again",
            messageResId = R.string.error_gateway_timeout_retry
        ),
        429 to ErrorInfo(
            type = ErrorType.TOO_MANY_REQUESTS,
            message = "Too many requests. Please wait and try again",
            messageResId = R.string.error_too_many_requests
        ),

        // General API Errors
        1 to ErrorInfo(
            type = ErrorType.USER_NOT_FOUND,
            message = "User not found",
            messageResId = R.string.error_user_not_found,
            requiresLogout = true
        ),
        1048 to ErrorInfo(
            type = ErrorType.FILE_NOT_FOUND,
            message = "File not found",
            messageResId = R.string.error_file_not_found,
            requiresLogout = true
        ),
        1049 to ErrorInfo(
            type = ErrorType.FACE_NOT_FOUND,
            message = "Face not found",
            messageResId = R.string.error_face_not_found,
            requiresLogout = true
        ),
        1029 to ErrorInfo(
            type = ErrorType.INVALID_DEVICE_ID,
            message = "Invalid device ID",
            messageResId = R.string.error_invalid_device_id,
            requiresLogout = true
        ),
        1050 to ErrorInfo(
            type = ErrorType.AUTH_CONFLICT,
            message = "Authentication conflict",
            messageResId = R.string.error_auth_conflict,
            requiresLogout = true
        ),
        1056 to ErrorInfo(
            type = ErrorType.DEVICE_NOT_BACKUP,
            message = "Your device is not backup device",
            messageResId = R.string.error_device_not_backup,
            requiresLogout = true
        ),
        1052 to ErrorInfo(
            type = ErrorType.NOTIFICATION_NOT_FOUND,
            message = "Notification not found",
            messageResId = R.string.error_notification_not_found,
            requiresLogout = true
        ),
        1051 to ErrorInfo(
            type = ErrorType.UPLOAD_FILE_ALREADY_EXISTS,
            message = "File already exists",
            messageResId = R.string.error_file_already_exists,
            requiresLogout = false
        ),
        1102 to ErrorInfo(
            type = ErrorType.UPLOAD_PATH_TOO_LONG,
            message = "Backup path exceeds server limit - file skipped",
            isRetryable = false,
            requiresLogout = false,
            shouldStopBackup = false,
        ),
        1070 to ErrorInfo(
            type = ErrorType.SHARE_LINK_INVALID,
            message = "This share link is invalid",
            messageResId = R.string.error_share_link_invalid_token,
            requiresLogout = false,
        ),
        1071 to ErrorInfo(
            type = ErrorType.SHARE_LINK_NOT_FOUND,
            message = "This share link is no longer available",
            messageResId = R.string.error_share_link_not_found,
            requiresLogout = false,
        ),
    )

    /**
     * Codes for which the server's message is ignored and local text is shown instead. For the
     * code-only table that text comes from messageResId when one is set; for the status table it
     * is the literal message. Codes outside this set prefer a non-empty server message.
     */
    private val enforceLocalMessageCodes: Set<Int> = setOf(
        1005,
        1007,
        1020,
        1008,
        1053,
        1035,
        1000,
        1056,
        1034,
        1051,
        1,
        1029,
        2,
        1027,
        1069,
        1028,
        1066,
        1057,
        1065,
        1032,
        1070,
        1071
    )

    /**
     * Codes whose meaning depends on the HTTP status. When a status is supplied but the pair has
     * no entry in httpStatusErrorCodeMap, mapErrorCode returns UNKNOWN_ERROR for these instead of
     * falling through to errorCodeMap, and shouldLogout returns false. Code 10 appears only here
     * and in the status table.
     */
    private val httpStatusDependentCodes: Set<Int> = setOf(
        1,
        1029,
        1034,
        1051,
        1000,
        1007,
        10,
        1020
    )

    // Built on each access so the messages follow the current context
    private val httpStatusMap: Map<Int, ErrorInfo>
        get() = mapOf(
            401 to ErrorInfo(
                type = ErrorType.INVALID_EMAIL,
                message = getString(R.string.error_invalid_credentials, "Invalid credentials")
            ),
            403 to ErrorInfo(
                type = ErrorType.RATE_LIMITED,
                message = getString(R.string.error_access_forbidden, "Access forbidden")
            ),
            404 to ErrorInfo(
                type = ErrorType.Not_FOUND,
                message = getString(R.string.error_not_found, "Resource not found")
            ),
            429 to ErrorInfo(
                type = ErrorType.TOO_MANY_REQUESTS,
                message = getString(R.string.error_rate_limited, "Too many requests")
            ),
            500 to ErrorInfo(
                type = ErrorType.SERVER_ERROR,
                message = getString(R.string.error_server, "Server error")
            ),
            502 to ErrorInfo(
                type = ErrorType.BAD_GATEWAY,
                message = getString(R.string.error_bad_gateway, "Bad Gateway")
            ),
            504 to ErrorInfo(
                type = ErrorType.GATEWAY_TIMEOUT,
                message = getString(R.string.error_gateway_timeout, "Gateway Timeout")
            )
        )

    /**
     * Initialize ErrorHandler with application context
     *
     * Keeps only a weak reference to the application context.
     */
    fun initialize(context: Context) {
        // The application context lives as long as the app, so the stored reference stays usable
        // across activities. Before this call, every message falls back to its English default.
        contextRef = WeakReference(context.applicationContext)
    }

    /**
     * Map an exception to ErrorInfo
     */
    fun mapException(exception: Throwable): ErrorInfo {
        // Branch order matters: SocketTimeoutException and UnknownHostException are subclasses of
        // IOException. They must be tested before the general IOException branch, or they would be
        // reported as NETWORK_ERROR.
        when (exception) {
            is HttpException -> {
                // Reads the error body. The result is null when the body is missing, unreadable or
                // carries neither a code nor a message, and then only the HTTP status is used
                // below.
                val errorResponse = parseHttpExceptionError(exception)
                if (errorResponse != null) {
                    // When the body has a message but no code, the HTTP status is used as the
                    // code. A 500 with message "Disk error" finds no (500, 500) pair and is not
                    // status-dependent, so it hits errorCodeMap[500] and returns SERVER_ERROR with
                    // "Disk error". A 404 with only a message matches nothing and becomes
                    // UNKNOWN_ERROR with the generic text.
                    val apiErrorInfo = mapErrorCode(
                        errorResponse.errorCode ?: exception.code(),
                        errorResponse.message,
                        exception.code()
                    )
                    if (apiErrorInfo != null) {
                        return apiErrorInfo
                    }
                }

                // Fallback to HTTP status mapping
                return mapHttpError(exception.code())
            }

            is SocketTimeoutException -> {
                // Timeouts get their own NETWORK_TIMEOUT type, while other I/O failures below
                // share NETWORK_ERROR.
                return ErrorInfo(
                    type = ErrorType.NETWORK_TIMEOUT,
                    message = getString(
                        R.string.error_network_timeout,
                        "Request timed out - Try again later"
                    )
                )
            }

            is UnknownHostException -> {
                // Host-name resolution failures map to NO_INTERNET.
                return ErrorInfo(
                    type = ErrorType.NO_INTERNET,
                    message = getString(
                        R.string.no_internet_connection_available,
                        "No internet connection available"
                    )
                )
            }

            is IOException -> {
                // Any other I/O failure, including a dropped connection, gets NETWORK_ERROR but
                // shows the same no-connection text as the branch above.
                return ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = getString(
                        R.string.no_internet_connection_available,
                        "No internet connection available"
                    ),
                )
            }

            is JsonParseException,
            is JSONException -> {
                // Covers parse exceptions from both Gson and org.json that reach this method.
                // Error bodies parsed by parseApiError never arrive here, because that method
                // catches its own failures.
                return ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = getString(
                        R.string.error_parse_response,
                        "Failed to parse server response"
                    )
                )
            }

            else -> {
                // Throwables not listed above are logged with their stack trace before a generic
                // message is returned.
                Log.e("ErrorHandler", "Unmapped exception: ${exception.javaClass.simpleName}", exception)
                return ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = getString(R.string.error_unknown, "An unexpected error occurred")
                )
            }
        }
    }

    /**
     * Upload variant of mapException that inserts the context string into the file-not-found and
     * permission messages. For example, context "/sdcard/a.jpg" gives "File not found:
     * /sdcard/a.jpg", while the default empty string leaves the message ending after the colon.
     * Throwables not listed fall through to mapException.
     */
    fun mapUploadException(
        exception: Throwable,
        context: String = "",
    ): ErrorInfo {
        // FileNotFoundException, SocketTimeoutException and UnknownHostException all extend
        // IOException, so they must stay above the IOException branch. OutOfMemoryError is an
        // Error rather than an Exception, which is why the parameter is typed Throwable.
        return when (exception) {
            is FileNotFoundException -> ErrorInfo(
                type = ErrorType.UPLOAD_FILE_NOT_FOUND,
                message = String.format(
                    getString(
                        R.string.error_upload_file_not_found,
                        "File not found: %1\$s"
                    ), context
                )
            )

            is SecurityException -> ErrorInfo(
                type = ErrorType.UPLOAD_PERMISSION_DENIED,
                message = String.format(
                    getString(
                        R.string.error_upload_permission_denied,
                        "Permission denied: %1\$s"
                    ), context
                )
            )

            is OutOfMemoryError -> ErrorInfo(
                type = ErrorType.UPLOAD_STORAGE_FULL,
                message = getString(R.string.error_upload_storage_full, "Storage full")
            )

            is SocketTimeoutException -> ErrorInfo(
                type = ErrorType.UPLOAD_TIMEOUT,
                message = getString(R.string.error_upload_timeout, "Upload timeout")
            )

            is UnknownHostException -> ErrorInfo(
                type = ErrorType.UPLOAD_NETWORK_UNSTABLE,
                message = getString(
                    R.string.no_internet_connection_available,
                    "No internet connection available"
                ),
            )

            is IOException -> ErrorInfo(
                type = ErrorType.UPLOAD_NETWORK_UNSTABLE,
                message = getString(
                    R.string.no_internet_connection_available,
                    "No internet connection available"
                ),
            )

            is HttpException -> {
                // Same body parsing as mapException, so API codes such as 1051 or 1102 still
                // produce their specific types during uploads.
                val errorResponse = parseHttpExceptionError(exception)
                if (errorResponse != null) {
                    val apiErrorInfo = mapErrorCode(
                        errorResponse.errorCode ?: exception.code(),
                        errorResponse.message,
                        exception.code()
                    )
                    if (apiErrorInfo != null) {
                        return apiErrorInfo
                    }
                }

                // Reached when the body gives nothing usable. Unlike mapException, the status is
                // not passed to mapHttpError, so every such status becomes UPLOAD_SERVER_ERROR.
                return ErrorInfo(
                    type = ErrorType.UPLOAD_SERVER_ERROR,
                    message = getString(
                        R.string.error_upload_server_error,
                        "Server error during upload"
                    ),
                )
            }

            else -> mapException(exception)
        }
    }

    /**
     * Map HTTP status code to ErrorInfo
     */
    fun mapHttpError(statusCode: Int, customMessage: String? = null): ErrorInfo {
        // A caller's customMessage replaces the table text, and an empty one is used as is. For
        // example, 404 gives Not_FOUND with "Resource not found", while 503 is absent from the map
        // and gives HTTP_ERROR with "HTTP Error: 503". In both cases errorCode is set to the
        // status.
        return httpStatusMap[statusCode]?.copy(
            message = customMessage ?: httpStatusMap[statusCode]?.message ?: "",
            errorCode = statusCode
        ) ?: ErrorInfo(
            type = ErrorType.HTTP_ERROR,
            message = customMessage ?: String.format(
                getString(R.string.error_http, "HTTP Error: %1\$d"),
                statusCode
            ),
            errorCode = statusCode
        )
    }

    /**
     * Map API error code to ErrorInfo
     */
    fun mapErrorCode(errorCode: Int, apiMessage: String? = null, httpStatus: Int? = null): ErrorInfo {
        // Empty server messages count as absent. This matters because parseApiError turns a
        // missing message into "".
        val baseMessage = apiMessage?.takeIf { it.isNotEmpty() }
        if (httpStatus != null) {
            // First stage, an exact (status, code) match. For example, (404, 1051) gives
            // DELETED_DEVICE with "Device has been deleted", and because 1051 is in
            // enforceLocalMessageCodes the server's text is dropped.
            val statusDependentInfo = httpStatusErrorCodeMap[HttpErrorKey(httpStatus, errorCode)]
            if (statusDependentInfo != null) {
                val resolvedMessage = if (errorCode in enforceLocalMessageCodes) {
                    statusDependentInfo.message
                } else {
                    // Codes outside the enforced set, such as 10 under status 400, show the
                    // server's text when it is non-empty.
                    baseMessage ?: statusDependentInfo.message
                }
                // The copy keeps the table entry's type and flags and records the API code, not
                // the HTTP status, as errorCode.
                return statusDependentInfo.copy(
                    message = resolvedMessage,
                    errorCode = errorCode
                )
            }
        }

        // Second stage: a status-dependent code that has a status but no matching pair is not
        // passed on to the code-only table. For example, (401, 1034) has no entry, so it becomes
        // UNKNOWN_ERROR rather than ACCOUNT_DELETED with logout.
        if (httpStatus != null && errorCode in httpStatusDependentCodes) {
            return ErrorInfo(
                type = ErrorType.UNKNOWN_ERROR,
                message = baseMessage ?: getString(R.string.error_unknown, "An unexpected error occurred"),
                errorCode = errorCode
            )
        }

        // Third stage, used for codes without status dependence or when no status was given.
        val baseInfo = errorCodeMap[errorCode]

        if (baseInfo != null) {
            val finalMessage = when {
                // Force local message for specific error codes
                errorCode in enforceLocalMessageCodes -> {
                    // Enforced codes ignore the server text. They take the resource string when
                    // messageResId is set and a context is available, and otherwise the English
                    // literal; for example, 1005 shows the error_token_blacklisted string.
                    baseInfo.messageResId?.let { resId ->
                        getString(resId, baseInfo.message)
                    } ?: baseInfo.message
                }
                // Otherwise, server message takes priority
                baseMessage != null -> baseMessage
                // Fallback to default message
                else -> baseInfo.message
            }
            // Non-enforced codes without a server message use the English literal, because their
            // messageResId is not resolved on that path; for example, 1003 with no message yields
            // "Invalid email address".
            return baseInfo.copy(
                message = finalMessage,
                errorCode = errorCode
            )
        }
        // Last stage: any unknown code, including code 10 when no status is given, becomes
        // UNKNOWN_ERROR with the generic message but keeps its code in errorCode.
        val unknownErrorInfo = ErrorInfo(
            type = ErrorType.UNKNOWN_ERROR,
            message = getString(R.string.error_unknown, "An unexpected error occurred"),
            errorCode = errorCode
        )
        // The server message is written to the log but not shown, so unmapped codes never display
        // raw server text.
        Log.w("ErrorHandler", "Unmapped error code: $errorCode, server message: $baseMessage")
        return unknownErrorInfo
    }

    /**
     * The explicit flag wins when it is true; otherwise the type decides. A false flag does not
     * prevent stopping: code 1000 sets shouldStopBackup = false, but its QUOTA_EXCEEDED type is
     * listed below, so the result is true.
     */
    fun shouldStopBackup(errorInfo: ErrorInfo): Boolean {
        if (errorInfo.shouldStopBackup) return true

        // Types not listed, such as network, server and duplicate-file errors, return false here
        // unless their flag was set, so uploads continue past them.
        return when (errorInfo.type) {
            ErrorType.ACCOUNT_DELETED,
            ErrorType.UPGRADE_YOUR_ACCOUNT,
            ErrorType.QUOTA_EXCEEDED,
            ErrorType.USER_NOT_FOUND,
            ErrorType.FILE_NOT_FOUND,
            ErrorType.FACE_NOT_FOUND,
            ErrorType.INVALID_DEVICE_ID,
            ErrorType.AUTH_CONFLICT,
            ErrorType.DELETED_DEVICE,
            ErrorType.DEVICE_NOT_BACKUP,
            ErrorType.NOTIFICATION_NOT_FOUND -> true

            else -> false
        }
    }

    /**
     * Follows the same stages as mapErrorCode but works from raw codes. For an exact (status,
     * code) pair only the entry's type counts, not its requiresLogout flag. So (422, 1000) has
     * requiresLogout = true but type QUOTA_EXCEEDED and returns false, while (401, 1007) is
     * ACCOUNT_DELETED and returns true.
     */
    fun shouldLogout(errorCode: Int, httpStatus: Int? = null): Boolean {
        if (httpStatus != null) {
            val statusDependentInfo = httpStatusErrorCodeMap[HttpErrorKey(httpStatus, errorCode)]
            if (statusDependentInfo != null) {
                return when (statusDependentInfo.type) {
                    ErrorType.DELETED_DEVICE,
                    ErrorType.ACCOUNT_DELETED,
                    ErrorType.USER_NOT_FOUND,
                    ErrorType.INVALID_DEVICE_ID -> true

                    else -> false
                }
            }
        }

        // Status-dependent codes with an unmatched status never log out, which matches the
        // UNKNOWN_ERROR that mapErrorCode gives them.
        if (httpStatus != null && errorCode in httpStatusDependentCodes) {
            return false
        }

        // Fallback to error-code-only logic
        return when (errorCode) {
            // Codes 1034, 1 and 1029 reach this point only when no status is given, since they are
            // in httpStatusDependentCodes. Code 1005 is not in that set, so shouldLogout(1005,
            // 500) is still true.
            1005,
            1034,
            1,
            1029 -> true

            1007 -> {
                httpStatus == 401
            }

            else -> false
        }
    }

    /**
     * Checks logout without HTTP status context
     */
    fun shouldLogout(errorCode: Int): Boolean {
        // With a null status both status checks are skipped and only the code list applies. So
        // shouldLogout(1034) is true while shouldLogout(1034, 401) is false.
        return shouldLogout(errorCode, null)
    }

    /**
     * errorBody().string() consumes the one-shot body, so each mapping call parses it a single
     * time and works from that result. The raw body is logged at debug level. A missing response
     * or body gives null, and any exception while reading is logged and also gives null.
     */
    private fun parseHttpExceptionError(exception: HttpException): ErrorResponse? {
        return try {
            val raw = exception.response()?.errorBody()?.string()
            Log.d("ErrorHandler", "HttpException raw body: $raw")
            raw?.let { parseApiError(it) }
        } catch (e: Exception) {
            Log.e("ErrorHandler", "Failed to parse HttpException body", e)
            null
        }
    }

    /**
     * Accepts bodies that have either field. A missing message becomes "" and a missing code stays
     * null, which the mapping methods replace with the HTTP status. A body with neither field
     * returns null, so the caller falls back to status-only handling.
     */
    private fun parseApiError(json: String): ErrorResponse? {
        return try {
            val parsed = gson.fromJson(json, ApiErrorResponse::class.java)
            Log.d(
                "ErrorHandler",
                "Parsed error code=${parsed.errorCode}, message=${parsed.message}"
            )
            if (parsed.errorCode != null || parsed.message != null) {
                ErrorResponse(
                    message = parsed.message ?: "",
                    errorCode = parsed.errorCode
                )
            } else {
                null
            }
        } catch (e: Exception) {
            // Malformed or non-JSON bodies, such as an HTML error page, end up here and are
            // treated like an empty body.
            Log.e("ErrorHandler", "Gson parsing failed", e)
            null
        }
    }
}
