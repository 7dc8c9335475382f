/*
 * Deletes face groups, each identified by its primary face ID, through the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.DeleteGroupResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class DeleteGroupUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * No filtering happens here; the list, even if empty, goes to the repository unchanged.
     */
    operator fun invoke(primaryFaceIds: List<Long>): Flow<RequestState<DeleteGroupResult>> {
        return faceRepository.deleteGroup(primaryFaceIds)
    }
}
