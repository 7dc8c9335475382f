/*
 * Merges secondary persons into a primary one by delegating to the face repository.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class CombinePersonsUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Arguments pass through unchecked, so an empty or duplicated secondary list reaches the
     * repository as given.
     */
    operator fun invoke(primaryPersonId: Long, secondaryPersonIds: List<Long>): Flow<RequestState<Person>> {
        return faceRepository.combinePersons(primaryPersonId, secondaryPersonIds)
    }
}
