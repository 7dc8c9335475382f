/*
 * Joins a family plan by forwarding a referral code, which may be null, to the repository. It
 * returns the repository's request state with no mapping or error handling.
 */
package com.obrono.gcloudbackup.domain.usecase.familyplan

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanResponse
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import javax.inject.Inject

class JoinFamilyPlanUseCase @Inject constructor(
    private val familyPlanRepository: FamilyPlanRepository
) {
    suspend operator fun invoke(referralCode: String?): RequestState<JoinFamilyPlanResponse> {
        return familyPlanRepository.joinFamilyPlan(referralCode)
    }
}
