package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * UseCase to ungroup a single face from its current person.
 */
class UngroupFaceUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Ungroups a single face from its current person.
     *
     * @param faceId The ID of the face to ungroup
     * @return Flow<RequestState<Person>> with the resulting Person
     */
    operator fun invoke(faceId: Long): Flow<RequestState<Person>> {
        // Thin delegate: faceId is forwarded unchecked, and the resulting Person comes straight
        // from the repository.
        return faceRepository.ungroupFace(faceId)
    }
}
