/*
 * Validates sign-up input, then forwards every field to the auth repository's register call. The
 * checks run in a fixed order: name, then email, then password and OTP for email sign-up only. The
 * first failure returns an Error with an ErrorInfo, so later checks and the network call are
 * skipped. For other login methods, a null password and OTP pass through untouched, as do loginId
 * and referralCode.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import android.util.Patterns
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.RegistrationResponseModel
import com.obrono.gcloudbackup.data.repository.LoginMethod
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject

class RegisterUserUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        name: String,
        email: String,
        password: String?,
        loginId: String?,
        otp: String?,
        loginMethod: LoginMethod = LoginMethod.EMAIL,
        referralCode: String? = null
    ): RequestState<RegistrationResponseModel> {
        // Validate input
        if (name.isBlank()) {
            // A blank name such as " " is reported with the UNKNOWN_ERROR type. Callers can tell
            // it apart from other errors only by the name-required string resource.
            return RequestState.Error(
                message = "Name cannot be empty",
                errorInfo = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Name cannot be empty",
                    messageResId = R.string.error_name_required
                )
            )
        }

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

        // Only validate password/OTP for email registration
        if (loginMethod == LoginMethod.EMAIL) {
            // A null password counts as too short. "12345" (5 characters) fails and "123456"
            // passes. Only the length is checked, not the content.
            if (password == null || password.length < 6) {
                return RequestState.Error(
                    message = "Password must be at least 6 characters long",
                    errorInfo = ErrorInfo(
                        type = ErrorType.INVALID_PASSWORD,
                        message = "Password must be at least 6 characters long",
                        messageResId = R.string.error_password_too_short
                    )
                )
            }

            // isNullOrBlank rejects null, empty and whitespace-only codes. No length or format
            // check is applied to the code here.
            if (otp.isNullOrBlank()) {
                return RequestState.Error(
                    message = "Verification code cannot be empty",
                    errorInfo = ErrorInfo(
                        type = ErrorType.INVALID_VERIFICATION_CODE,
                        message = "Verification code cannot be empty",
                        messageResId = R.string.error_verification_code
                    )
                )
            }
        }

        return authRepository.register(name, email, password, loginId, otp, loginMethod, referralCode)
    }

    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
