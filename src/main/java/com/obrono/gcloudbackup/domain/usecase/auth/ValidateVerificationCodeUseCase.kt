/*
 * Checks an email and a one-time code locally, then asks the verification repository to validate
 * the code. Either failed check returns a RequestState.Error with an ErrorInfo and string resource
 * id, so the repository is reached only when both checks pass.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import android.util.Patterns
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.VerificationRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject

class ValidateVerificationCodeUseCase @Inject constructor(
    private val verificationRepository: VerificationRepository
) {
    suspend operator fun invoke(email: String, otp: String): RequestState<DefaultResponse> {
        // The email is checked first, so a bad email and a bad code together report only the email
        // error.
        if (!isValidEmail(email)) return RequestState.Error(
            errorInfo = ErrorInfo(
                type = ErrorType.INVALID_EMAIL,
                message = "Invalid email format",
                messageResId = R.string.error_invalid_email_format
            ),
            message = "Invalid email format"
        )
        // Simple OTP sanity check (length >= 4)
        if (otp.isBlank() || otp.length < 4) return RequestState.Error(
            errorInfo = ErrorInfo(
                type = ErrorType.INVALID_VERIFICATION_CODE,
                message = "Invalid verification code",
                messageResId = R.string.error_verification_code
            ),
            message = "Invalid verification code"
        )

        return verificationRepository.validateVerificationCode(email, otp)


    }

    private fun isValidEmail(email: String): Boolean =
        Patterns.EMAIL_ADDRESS.matcher(email).matches()
}
