/*
 * Starts a forgotten-password request for an email address. The address is first checked against
 * Android's email pattern. If it fails, an Error with the invalid-email type and string resource
 * is returned and the auth repository is never called.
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

class ForgetPasswordUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(email: String): RequestState<DefaultResponse> {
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

        return authRepository.forgetPassword(email)
    }

    /**
     * matches() needs the whole string to fit the pattern, so an empty string or one with leading
     * or trailing spaces is rejected. No trimming is done here.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
