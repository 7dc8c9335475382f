/*
 * Pages through the faces suggested for one face, via the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.SuggestedFacesResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetSuggestedFacesUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Limit defaults to 10 and nextMarker to null; both are forwarded unchanged with no range
     * check.
     */
    operator fun invoke(faceId: Long, limit: Int = 10, nextMarker: String? = null): Flow<RequestState<SuggestedFacesResult>> {
        return faceRepository.getSuggestedFaces(faceId, limit, nextMarker)
    }
}
