/*
 * Reads the reprocessing status from the AI chat repository and returns that repository's flow of
 * ReprocessingResult request states unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.AIChatRepository
import com.obrono.gcloudbackup.domain.repository.ReprocessingResult
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetReprocessingStatusUseCase @Inject constructor(
    private val repository: AIChatRepository
) {
    operator fun invoke(): Flow<RequestState<ReprocessingResult>> {
        return repository.getReprocessingStatus()
    }
}
