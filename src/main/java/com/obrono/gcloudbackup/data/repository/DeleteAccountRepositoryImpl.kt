/*
 * Sends an account-deletion request and turns the outcome into a RequestState. Null password,
 * reason and feedback become empty strings before sending. A false server result is turned into
 * error info by ErrorHandler.mapErrorCode using the server's error code and message. A thrown
 * exception goes through ErrorHandler.mapException, and its message is swapped for a friendlier
 * one when the exception text matches known auth or network cases.
 */
package com.obrono.gcloudbackup.data.repository

import android.util.Log
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.DeleteAccountRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.DeleteAccountRepository
import com.obrono.gcloudbackup.util.ErrorHandler
import javax.inject.Inject
import javax.inject.Singleton

private const val TAG = "DeleteAccountRepositoryImpl"

@Singleton
class DeleteAccountRepositoryImpl @Inject constructor(
    private val api: Apis
) : DeleteAccountRepository {

    override suspend fun deleteAccount(
        password: String?,
        reason: String?,
        feedback: String?
    ): RequestState<DefaultResponse> {
        return try {
            // The password's value is never written to the log, only whether it was provided.
            Log.d(TAG, "Deleting account - password: ${if (password != null) "[PROVIDED]" else "empty"}, reason: '$reason', feedback: '$feedback'")
            
            val request = DeleteAccountRequest(
                password = password ?: "",
                reason = reason ?: "",
                feedback = feedback ?: ""
            )
            
            Log.d(TAG, "Sending delete account request to API...")
            // The call yields the response body object directly, so HTTP or connection failures
            // arrive as exceptions handled by the catch block below.
            val response = api.deleteAccount(request)
            Log.d(TAG, "Delete account API response - result: ${response.result}, errorCode: ${response.errorCode}, message: ${response.message}")
            
            if (response.result) {
                Log.d(TAG, "Account deletion successful")
                RequestState.Success(response)
            } else {
                Log.e(TAG, "Account deletion failed - errorCode: ${response.errorCode}, message: ${response.message}")
                val errorInfo = ErrorHandler.mapErrorCode(response.errorCode, response.message)
                RequestState.Error(errorInfo)
            }
        } catch (e: Exception) {
            Log.e(TAG, "Delete account exception: ${e.javaClass.simpleName} - ${e.message}", e)
            
            // The first matching branch wins. "401" and "Unauthorized" are matched
            // case-sensitively, the others ignore case. For example, "Unable to resolve host ..."
            // selects the no-internet text, and a null message matches nothing and gives null.
            val errorMessage = when {
                e.message?.contains("401") == true -> "Authentication failed. Your session may have expired. Please try logging in again."
                e.message?.contains("Unauthorized") == true -> "Authentication failed. Your session may have expired. Please try logging in again."
                e.message?.contains("timeout", ignoreCase = true) == true -> "Request timed out. Please check your internet connection and try again."
                e.message?.contains("Unable to resolve host", ignoreCase = true) == true -> "No internet connection. Please check your network and try again."
                e.message?.contains("No address associated", ignoreCase = true) == true -> "No internet connection. Please check your network and try again."
                else -> null
            }
            
            // copy keeps every other field mapException produced and replaces only the message, so
            // a match changes the wording but not the mapped error type.
            val errorInfo = if (errorMessage != null) {
                ErrorHandler.mapException(e).copy(message = errorMessage)
            } else {
                ErrorHandler.mapException(e)
            }
            
            RequestState.Error(errorInfo)
        }
    }
}
