/*
 * Contract for email verification that generates a one-time code for an address and validates a
 * given code against it.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.auth.DefaultResponse

interface VerificationRepository {
    suspend fun generateVerificationCode(email: String): RequestState<DefaultResponse>
    suspend fun validateVerificationCode(email: String, otp: String): RequestState<DefaultResponse>
}
