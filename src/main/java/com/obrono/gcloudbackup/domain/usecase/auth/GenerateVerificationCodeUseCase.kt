/*
 * Asks the verification repository to generate a code for an email address, but only after the
 * address passes Android's email pattern. A failing address returns an Error with the
 * invalid-email type and string resource, and no repository call is made.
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

class GenerateVerificationCodeUseCase @Inject constructor(
    private val verificationRepository: VerificationRepository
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

        return verificationRepository.generateVerificationCode(email)
    }

    /**
     * The whole input must match the pattern, so an address with a trailing space fails. The
     * caller has to trim the value if that is not wanted.
     */
    private fun isValidEmail(email: String): Boolean {
        return Patterns.EMAIL_ADDRESS.matcher(email).matches()
    }
}
