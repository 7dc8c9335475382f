/*
 * Loads the faces grouped with a given face from the face repository, either whole or page by
 * page.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.GroupedFacesResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetGroupedFacesUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    operator fun invoke(faceId: Long): Flow<RequestState<GroupedFacesResult>> {
        return faceRepository.getGroupedFaces(faceId)
    }

    /**
     * Chosen whenever a limit is given; limit and nextMarker, null by default, go to the paginated
     * repository call.
     */
    operator fun invoke(faceId: Long, limit: Int, nextMarker: String? = null): Flow<RequestState<GroupedFacesResult>> {
        return faceRepository.getGroupedFacesPaginated(faceId, limit, nextMarker)
    }
}
