/*
 * Turns failures from album network calls into localized, user-facing strings, logging the raw
 * exception and never showing server text. mapError sorts the throwable by type: network I/O
 * errors get a connectivity message, and Retrofit HTTP errors are first decoded from their JSON
 * error body. A decoded API error code picks the message, and when there is no usable body the
 * HTTP status code does. The Operation passed in tailors ambiguous codes and the generic fallback
 * text. isAuthenticationError reuses the same body parsing to flag auth failures.
 */
package com.obrono.gcloudbackup.util

import android.content.Context
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.remote.dto.ApiErrorResponse
import com.google.gson.Gson
import java.io.IOException
import java.net.SocketTimeoutException
import java.net.UnknownHostException
import retrofit2.HttpException
import timber.log.Timber

/**
 * Error mapper for Albums operations.
 * Converts technical exceptions to user-friendly messages without server details.
 */
object AlbumsErrorMapper {
    
    /**
     * A single Gson instance is shared by every call and used only to decode error bodies into
     * ApiErrorResponse.
     */
    private val gson = Gson()
    
    /**
     * Selects operation-specific wording: the same code, such as 1048 or 1100, yields different
     * strings per operation, and each constant maps to its own fallback message.
     */
    enum class Operation {
        ADD_ITEMS, REMOVE_ITEMS, CREATE, UPDATE, DELETE, SHARE,
        GET_DETAILS, GET_ITEMS, SYNC, SYNC_ITEMS, CHANGES
    }
    
    /**
     * Maps any throwable exception to a user-friendly localized string message.
     * Prioritizes network-level errors, then parses API-specific error codes.
     */
    fun mapError(context: Context, exception: Throwable, operation: Operation): String {
        Timber.e(exception, "ApiErrorMapper: Mapping error for operation $operation")
        
        // UnknownHostException and SocketTimeoutException are IOException subclasses, so the first
        // branch must stay ahead of the general IOException branch; both give the same message.
        return when (exception) {
            is UnknownHostException, is SocketTimeoutException -> {
                context.getString(R.string.no_internet_connection_available)
            }
            is IOException -> {
                context.getString(R.string.no_internet_connection_available)
            }
            is HttpException -> {
                // The parsed body wins over the status: a 404 whose body carries code 1100 during
                // SYNC_ITEMS yields album_not_exists, not album_not_found.
                val errorResponse = parseErrorResponse(exception)
                if (errorResponse != null) {
                    mapErrorCode(context, errorResponse.errorCode, operation, errorResponse.message)
                } else {
                    mapHttpStatusCode(context, exception.code(), operation)
                }
            }
            else -> {
                // Any other throwable, such as a runtime error, gets the generic message for the
                // operation.
                getOperationFallbackMessage(context, operation)
            }
        }
    }
    
    /**
     * Safely attempts to parse the raw `errorBody` of a failed HTTP response.
     */
    private fun parseErrorResponse(httpException: HttpException): ApiErrorResponse? {
        // Any failure while reading or decoding the body, such as malformed JSON, is logged and
        // becomes null, so the caller falls back to the HTTP status code.
        return try {
            val errorBody = httpException.response()?.errorBody()?.string()
            if (errorBody != null) {
                gson.fromJson(errorBody, ApiErrorResponse::class.java)
            } else {
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "ApiErrorMapper: Failed to parse error response")
            null
        }
    }
    
    // Maps the numeric error codes returned by the albums API.
    private fun mapErrorCode(
        context: Context,
        errorCode: Int,
        operation: Operation,
        serverMessage: String?
    ): String {
        return when (errorCode) {
            0 -> context.getString(R.string.favorite_server_error)
            1 -> context.getString(R.string.album_auth_error)
            2, 3 -> 
                context.getString(R.string.album_validation_error)
            // The result depends on the operation: UPDATE gives cover-not-found, GET_DETAILS and
            // GET_ITEMS give share-expired, and every other operation gives files-not-available.
            1048 ->
                when (operation) {
                    Operation.GET_DETAILS, Operation.GET_ITEMS -> context.getString(R.string.album_share_expired)
                    Operation.ADD_ITEMS, Operation.CREATE -> context.getString(R.string.album_files_not_available)
                    Operation.UPDATE -> context.getString(R.string.album_cover_not_found)
                    else -> context.getString(R.string.album_files_not_available)
                }
            1100 ->
                when (operation) {
                    Operation.GET_DETAILS, Operation.GET_ITEMS, Operation.SYNC_ITEMS ->
                        context.getString(R.string.album_not_exists)
                    else -> context.getString(R.string.album_not_found)
                }
            1035 ->
                context.getString(R.string.album_rate_limited)
            1007, 1031, 1034 ->
                context.getString(R.string.album_auth_error)
            1042 ->
                context.getString(R.string.album_storage_full)
            1018, 1021, 1023 ->
                context.getString(R.string.favorite_server_error)
            else -> {
                // serverMessage only reaches the log, never the returned string, and unlisted
                // codes end in the operation fallback.
                Timber.w("ApiErrorMapper: Unknown error code $errorCode with message: $serverMessage")
                getOperationFallbackMessage(context, operation)
            }
        }
    }
    
    private fun mapHttpStatusCode(context: Context, statusCode: Int, operation: Operation): String {
        // The range 500..599 is inclusive, so 502 gives the server-error text, while an unlisted
        // status such as 400 gets the operation fallback.
        return when (statusCode) {
            401, 403 -> context.getString(R.string.album_auth_error)
            404 -> context.getString(R.string.album_not_found)
            429 -> context.getString(R.string.album_rate_limited)
            in 500..599 -> context.getString(R.string.favorite_server_error)
            else -> getOperationFallbackMessage(context, operation)
        }
    }
    
    /**
     * The when covers every enum constant with no else branch, so adding an Operation constant
     * will not compile until it gets a branch here.
     */
    private fun getOperationFallbackMessage(context: Context, operation: Operation): String = when (operation) {
        Operation.ADD_ITEMS -> context.getString(R.string.album_add_items_failed)
        Operation.REMOVE_ITEMS -> context.getString(R.string.album_remove_items_failed)
        Operation.CREATE -> context.getString(R.string.album_create_failed)
        Operation.UPDATE -> context.getString(R.string.album_update_failed)
        Operation.DELETE -> context.getString(R.string.album_delete_failed)
        Operation.SHARE -> context.getString(R.string.album_share_failed)
        Operation.GET_DETAILS, Operation.GET_ITEMS, Operation.SYNC_ITEMS -> context.getString(R.string.album_load_failed)
        Operation.SYNC, Operation.CHANGES -> context.getString(R.string.album_sync_failed)
    }
    
    /**
     * The body's own auth flag is checked first, then status 401 or 403; a throwable that is not
     * an HttpException, network errors included, is never treated as an auth error.
     */
    fun isAuthenticationError(exception: Throwable): Boolean {
        if (exception is HttpException) {
            val errorResponse = parseErrorResponse(exception)
            if (errorResponse != null && errorResponse.isAuthError()) return true
            return exception.code() in listOf(401, 403)
        }
        return false
    }
}
