/*
 * Wraps the two verification-code API calls so callers get a RequestState rather than an
 * exception. Each method builds its request, returns Success with the server's DefaultResponse, or
 * logs the exception and returns Error built by ErrorHandler.mapException. The methods share no
 * state and may be called in any order.
 */
package com.obrono.gcloudbackup.data.repository

import android.util.Log
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.ValidateVerificationCodeRequest
import com.obrono.gcloudbackup.data.remote.dto.auth.VerificationCodeRequest
import com.obrono.gcloudbackup.domain.repository.VerificationRepository
import com.obrono.gcloudbackup.util.ErrorHandler
import javax.inject.Inject

private const val TAG = "VerificationRepositoryImpl"

class VerificationRepositoryImpl @Inject constructor(
    private val api: Apis
): VerificationRepository {
    /**
     * Sends the email unchanged, with no validation here.
     */
    override suspend fun generateVerificationCode(email: String): RequestState<DefaultResponse> =
        try {
            val request = VerificationCodeRequest(email)
            val response = api.generateVerificationCode(request)
            RequestState.Success(data = response)
        } catch (e: Exception) {
            Log.e(TAG, "Login error", e)
            val errorInfo = ErrorHandler.mapException(e)
            RequestState.Error(errorInfo)
        }

    override suspend fun validateVerificationCode(email: String, otp: String): RequestState<DefaultResponse> =
        try {
            // The second argument is fixed at 0 on every call; only email and otp come from the
            // caller.
            val request = ValidateVerificationCodeRequest(
                email,
                0,
                otp
            )
            val response = api.validateVerificationCode(request)
            RequestState.Success(data = response)
        } catch (e: Exception) {
            Log.e(TAG, "Login error", e)
            val errorInfo = ErrorHandler.mapException(e)
            RequestState.Error(errorInfo)
        }

}
