/*
 * Fetches the AI context from the chat repository and returns that repository's flow of
 * AIContextResult request states without change.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.domain.repository.AIContextResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetAIContextUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    operator fun invoke(): Flow<RequestState<AIContextResult>> {
        return repository.getAIContext()
    }
}
