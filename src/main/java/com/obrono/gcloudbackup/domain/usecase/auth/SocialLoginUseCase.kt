/*
 * Forwards a social sign-in to the auth repository. The provider name, authorization code,
 * optional referral code and names all pass through unchanged. The only local check is that the
 * authorization code is not blank.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.SocialAuthResponse
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import javax.inject.Inject

class SocialLoginUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        provider: String,
        authCode: String,
        referralCode: String? = null,
        firstName: String? = null,
        lastName: String? = null
    ): RequestState<SocialAuthResponse> {
        // A blank code returns an Error with the UNKNOWN_ERROR type and the Google sign-in failure
        // string, whichever provider was named.
        if (authCode.isBlank()) {
            return RequestState.Error(
                message = "Authorization code is missing",
                errorInfo = ErrorInfo(
                    type = ErrorType.UNKNOWN_ERROR,
                    message = "Authorization code is missing",
                    messageResId = R.string.error_google_signin_failed
                )
            )
        }

        return authRepository.socialLogin(
            provider,
            authCode,
            referralCode,
            firstName,
            lastName
        )
    }
}
