/*
 * Exposes token refresh as a callable use case that returns the repository's flow of request
 * states unchanged, adding no mapping or error handling of its own.
 */
package com.obrono.genie9_backup_mobile.domain.usecases

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class RefreshTokenUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(): Flow<RequestState<Boolean>> {
        return authRepository.refreshToken()
    }
}
