package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchDeleteResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class DeletePersonsUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Delete multiple persons by providing a list of person IDs
     */
    operator fun invoke(personIds: List<Long>): Flow<RequestState<BatchDeleteResult>> {
        // The batch form reports its outcome through BatchDeleteResult.
        return faceRepository.deletePersons(personIds)
    }

    /**
     * Delete a single person by person ID
     */
    fun single(personId: Long): Flow<RequestState<Unit>> {
        // Goes through a separate repository call rather than a one-element list, so it yields
        // Unit and no BatchDeleteResult.
        return faceRepository.deletePerson(personId)
    }
}
