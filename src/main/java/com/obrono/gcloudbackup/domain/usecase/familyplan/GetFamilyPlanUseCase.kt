/*
 * Fetches the family plan by calling the family plan repository with no arguments and returning
 * its request state as it is.
 */
package com.obrono.gcloudbackup.domain.usecase.familyplan

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import javax.inject.Inject

class GetFamilyPlanUseCase @Inject constructor(
    private val familyPlanRepository: FamilyPlanRepository
) {
    suspend operator fun invoke(): RequestState<FamilyPlanResponse> {
        return familyPlanRepository.getFamilyPlan()
    }
}
