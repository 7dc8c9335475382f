package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.domain.repository.AIChatResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for sending AI chat messages.
 */
class SendAIChatMessageUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    /**
     * Sends a message to the AI for processing.
     *
     * @param message The user's typed message
     * @return Flow that emits the AI result
     */
    operator fun invoke(message: String): Flow<RequestState<AIChatResult>> {
        // Plain pass-through: the text is not trimmed or checked for empty, and nothing here
        // stores it locally.
        return repository.sendChatMessage(message)
    }
}
