/*
 * Fetches welcome data for the AI chat from the chat repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.WelcomeData
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetAIWelcomeUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    /**
     * Language defaults to null, and that null is forwarded to the repository rather than replaced
     * here.
     */
    operator fun invoke(language: String? = null): Flow<RequestState<WelcomeData>> {
        return repository.getWelcome(language)
    }
}
