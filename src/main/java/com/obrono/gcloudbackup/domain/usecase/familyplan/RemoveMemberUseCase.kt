/*
 * Removes a family plan member by integer ID. It delegates entirely to the repository and returns
 * its request state without checking the ID.
 */
package com.obrono.gcloudbackup.domain.usecase.familyplan

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberResponse
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import javax.inject.Inject

class RemoveMemberUseCase @Inject constructor(
    private val familyPlanRepository: FamilyPlanRepository
) {
    suspend operator fun invoke(memberId: Int): RequestState<RemoveMemberResponse> {
        return familyPlanRepository.removeMember(memberId)
    }
}
