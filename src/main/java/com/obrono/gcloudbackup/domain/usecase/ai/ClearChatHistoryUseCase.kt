/*
 * Passes the clear-chat-history request straight to the AI chat repository and returns its flow.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class ClearChatHistoryUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    /**
     * Declared suspend, so callers need a coroutine just to obtain the flow, before collecting it.
     */
    suspend operator fun invoke(): Flow<RequestState<Unit>> {
        return repository.clearChatHistory()
    }
}
