/*
 * Passes an account-deletion request straight to the deletion repository with no local checks. A
 * null password, reason or feedback is forwarded as it is, and the repository's RequestState is
 * returned directly.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse
import com.obrono.gcloudbackup.domain.repository.DeleteAccountRepository
import javax.inject.Inject

class DeleteAccountUseCase @Inject constructor(
    private val deleteAccountRepository: DeleteAccountRepository
) {
    suspend operator fun invoke(
        password: String?,
        reason: String?,
        feedback: String? = null
    ): RequestState<DefaultResponse> {
        return deleteAccountRepository.deleteAccount(password, reason, feedback)
    }
}
