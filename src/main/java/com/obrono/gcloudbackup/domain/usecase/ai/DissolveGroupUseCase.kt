/*
 * Dissolves the face group led by one primary face, through the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class DissolveGroupUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * The Int in the result comes straight from the repository.
     */
    operator fun invoke(primaryFaceId: Long): Flow<RequestState<Int>> {
        return faceRepository.dissolveGroup(primaryFaceId)
    }
}
