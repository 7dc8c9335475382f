/*
 * Declares account deletion with an optional password, reason and feedback, returning a
 * RequestState result.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse

interface DeleteAccountRepository {
    suspend fun deleteAccount(
        password: String?,
        reason: String?,
        feedback: String? = null
    ): RequestState<DefaultResponse>
}
