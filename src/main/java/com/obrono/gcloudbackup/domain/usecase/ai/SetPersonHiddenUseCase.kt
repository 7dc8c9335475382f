package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * UseCase for setting a person's hidden status.
 * Delegates to FaceRepository.
 */
class SetPersonHiddenUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Sets a person's hidden status.
     *
     * @param personId ID of the person to update
     * @param hidden Whether the person should be hidden
     * @return Flow<RequestState<Unit>> Success or error
     */
    operator fun invoke(personId: Long, hidden: Boolean): Flow<RequestState<Unit>> {
        // One call covers both hiding and unhiding. personId is forwarded unchecked, and the
        // result carries only success or error.
        return faceRepository.setPersonHidden(personId, hidden)
    }
}
