/*
 * Pages through the photos of one person via the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonPhotosResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetPersonPhotosUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Limit defaults to 50 and nextMarker to null; both reach the repository unchanged, with no
     * range check on limit.
     */
    operator fun invoke(personId: Long, limit: Int = 50, nextMarker: String? = null): Flow<RequestState<PersonPhotosResult>> {
        return faceRepository.getPersonPhotos(personId, limit, nextMarker)
    }
}
