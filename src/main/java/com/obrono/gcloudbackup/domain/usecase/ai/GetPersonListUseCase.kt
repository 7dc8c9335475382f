/*
 * Pages through the person list via the face repository, with optional search and hidden-face
 * filters.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.PersonListResult
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class GetPersonListUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Defaults are 20 per page, a null marker, no search, and a null showHiddenFaces, which is
     * forwarded as null rather than false.
     */
    operator fun invoke(
        limit: Int = 20,
        nextMarker: String? = null,
        search: String? = null,
        showHiddenFaces: Boolean? = null
    ): Flow<RequestState<PersonListResult>> {
        return faceRepository.getPersonList(limit, nextMarker, search, showHiddenFaces)
    }
}
