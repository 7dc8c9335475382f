/*
 * Looks up a family plan by referral code. It passes the code, which may be null, straight to the
 * family plan repository and returns the repository's request state unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase.familyplan

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse
import com.obrono.gcloudbackup.domain.repository.FamilyPlanRepository
import javax.inject.Inject

class GetFamilyPlanByReferralCodeUseCase @Inject constructor(
    private val familyPlanRepository: FamilyPlanRepository
) {
    suspend operator fun invoke(referralCode: String?): RequestState<GetFamilyPlanByReferralResponse> {
        return familyPlanRepository.getFamilyPlanByReferralCode(referralCode)
    }
}
