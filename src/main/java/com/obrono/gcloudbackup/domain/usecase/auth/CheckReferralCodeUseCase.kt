/*
 * Checks a referral code locally and forwards it to the user data repository only when it passes,
 * returning the repository's RequestState unchanged. A blank or too-short code returns an Error
 * with just a message, and no repository call is made.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import javax.inject.Inject

class CheckReferralCodeUseCase @Inject constructor(
    private val userDataRepository: UserDataRepository
) {
    suspend operator fun invoke(referralCode: String): RequestState<DefaultResponse> {
        // Validate referral code constraints
        if (referralCode.isBlank()) {
            return RequestState.Error(
                message = "Referral code cannot be empty"
            )
        }

        // Blank is tested first, so "  " gets the empty-code message. "ab" (length 2) fails here,
        // and "abc" goes on to the repository.
        if (referralCode.length < 3) {
            return RequestState.Error(
                message = "Referral code must be at least 3 characters long"
            )
        }

        // Call the repository to check referral code
        return userDataRepository.checkReferralCode(referralCode)
    }
}
