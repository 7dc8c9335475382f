/*
 * Forwards a username, password and login method string to the auth repository with no local
 * validation. The method is "0" when none is given, and the repository's Boolean RequestState is
 * returned unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import javax.inject.Inject

class LoginUseCase @Inject constructor(
    private val authRepository: AuthRepository
) {
    suspend operator fun invoke(
        username: String,
        password: String,
        loginMethod: String = "0"
    ): RequestState<Boolean> {
        return authRepository.login(username, password, loginMethod)
    }
}
