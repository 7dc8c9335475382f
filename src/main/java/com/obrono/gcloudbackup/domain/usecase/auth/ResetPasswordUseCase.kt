/*
 * Checks the inputs of a password reset and, only if all of them pass, sends them to the auth
 * repository's resetPassword call. The user name must fully match the email pattern, the OTP must
 * be at least 4 characters, the new password at least 6, and both password fields must be equal.
 * The checks run in that order, and the first failure returns its own Error with a matching type
 * and string resource.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import android.util.Patterns
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject

class ResetPasswordUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        userName: String,
        otp: String,
        newPassword: String,
        confirmNewPassword: String
    ): RequestState<DefaultResponse> {
        if (!isValidEmail(userName)) {
            return RequestState.Error(
                message = "Invalid email format",
                errorInfo = ErrorInfo(
                    type = ErrorType.INVALID_EMAIL,
                    message = "Invalid email format",
                    messageResId = R.string.error_invalid_email_format
                )
            )
        }

        // The isBlank test catches whitespace codes that the length test alone would let through.
        // Four spaces have length 4 but are blank, so they fail. "123" fails on length.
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

        if (!isValidPassword(newPassword)) {
            return RequestState.Error(
                message = "Password must be at least 6 characters long",
                errorInfo = ErrorInfo(
                    type = ErrorType.INVALID_PASSWORD,
                    message = "Password must be at least 6 characters long",
                    messageResId = R.string.error_password_too_short
                )
            )
        }

        // Length is checked before equality. A 5-character password that matches its confirmation
        // still gets the too-short message. When the check passes, the confirmation is sent to the
        // repository as well.
        if (newPassword != confirmNewPassword) {
            return RequestState.Error(
                message = "Passwords do not match",
                errorInfo = ErrorInfo(
                    type = ErrorType.INVALID_PASSWORD,
                    message = "Passwords do not match",
                    messageResId = R.string.signup_error_passwords_match
                )
            )
        }

        return authRepository.resetPassword(userName, otp, newPassword, confirmNewPassword)
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }

    private fun isValidPassword(password: String): Boolean {
        return password.length >= 6
    }
}
