/*
 * Groups a list of faces under a primary face by delegating to the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupFacesResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GroupFacesUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * faceIds goes through as given, so empty or duplicate lists are left to the repository to
     * handle.
     */
    operator fun invoke(primaryFaceId: Long, faceIds: List<Long>): Flow<RequestState<GroupFacesResult>> {
        return faceRepository.groupFaces(primaryFaceId, faceIds)
    }
}
