package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.BatchUngroupResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * UseCase to ungroup multiple faces along with a primary face.
 */
class UngroupFacesBatchUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Ungroups a primary face and the given faces together.
     *
     * @param primaryFaceId The ID of the primary face
     * @param faceIds List of the face IDs to ungroup
     * @return Flow<RequestState<BatchUngroupResult>> with the batch result
     */
    operator fun invoke(primaryFaceId: Long, faceIds: List<Long>): Flow<RequestState<BatchUngroupResult>> {
        // Both arguments are forwarded as given. An empty faceIds list, or one that also contains
        // primaryFaceId, is not filtered here.
        return faceRepository.ungroupFacesBatch(primaryFaceId, faceIds)
    }
}
