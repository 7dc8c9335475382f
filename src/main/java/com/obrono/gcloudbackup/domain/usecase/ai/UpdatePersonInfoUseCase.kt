/*
 * Packs a person ID and optional name, relationship and thumbnail file ID into an
 * UpdatePersonRequest and returns the face repository's flow of request states for the updated
 * person.
 */
package com.obrono.gcloudbackup.domain.usecase.ai

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.model.ai.Person
import com.obrono.gcloudbackup.domain.model.ai.Relationship
import com.obrono.gcloudbackup.domain.model.ai.UpdatePersonRequest
import com.obrono.gcloudbackup.domain.repository.FaceRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

/**
 * Use case for updating a person's information (name, relationship and/or thumbnail).
 */
class UpdatePersonInfoUseCase @Inject constructor(
    private val faceRepository: FaceRepository
) {
    /**
     * Every field except personId defaults to null, so callers pass only what they change; how
     * nulls are treated is up to the repository.
     */
    operator fun invoke(
        personId: Long,
        name: String? = null,
        relationship: Relationship? = null,
        thumbnailFileId: Long? = null
    ): Flow<RequestState<Person>> {
        val request = UpdatePersonRequest(
            personId = personId,
            name = name,
            relationship = relationship,
            thumbnailFileId = thumbnailFileId
        )
        return faceRepository.updatePersonInfo(request)
    }
}
