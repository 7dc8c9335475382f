/*
 * Validates an email and a reset OTP with the same rules as the password reset use case, then
 * calls the remote API directly instead of going through a repository. The API response is wrapped
 * in Success. Exceptions become an Error, except cancellation, which is rethrown.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import android.util.Patterns
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.Apis
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.data.remote.dto.auth.ValidateVerificationCodeRequest
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject
import kotlin.coroutines.cancellation.CancellationException

class ValidatePasswordResetCodeUseCase @Inject constructor(
    private val api: Apis
) {
    suspend operator fun invoke(email: String, otp: String): RequestState<DefaultResponse> {
        if (!isValidEmail(email)) {
            return RequestState.Error(
                message = "Invalid email format",
                errorInfo = ErrorInfo(
                    type = ErrorType.INVALID_EMAIL,
                    message = "Invalid email format",
                    messageResId = R.string.error_invalid_email_format
                )
            )
        }

        if (otp.isBlank() || otp.length < 4) {
            return RequestState.Error(
                message = "Invalid verification code",
                errorInfo = ErrorInfo(
                    type = ErrorType.INVALID_VERIFICATION_CODE,
                    message = "Invalid verification code",
                    messageResId = R.string.error_verification_code
                )
            )
        }

        // The request's type is fixed at 1 on every call; only the email and OTP vary.
        return try {
            val request = ValidateVerificationCodeRequest(
                email = email,
                type = 1,
                otp = otp
            )
            val response = api.validateVerificationCode(request)
            RequestState.Success(response)
        } catch (e: CancellationException) {
            // Rethrowing keeps coroutine cancellation working. Without this clause, the generic
            // Exception catch below would swallow the cancellation and report it as a validation
            // failure.
            throw e
        } catch (e: Exception) {
            // Any other exception from the call becomes an Error carrying its message, or the fixed
            // fallback text when the message is null.
            RequestState.Error(
                message = e.message ?: "Failed to validate verification code"
            )
        }
    }

    /**
     * Uses the same whole-string match against Android's email pattern as the other auth use
     * cases.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
