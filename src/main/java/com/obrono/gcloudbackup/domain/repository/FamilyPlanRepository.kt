/*
 * Declares family plan operations: fetching the current plan, removing a member by integer ID, and
 * looking up or joining a plan by a nullable referral code. Each one suspends and returns a single
 * RequestState rather than a Flow.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.GetFamilyPlanByReferralResponse
import com.obrono.gcloudbackup.data.remote.dto.JoinFamilyPlanResponse
import com.obrono.gcloudbackup.data.remote.dto.RemoveMemberResponse

interface FamilyPlanRepository {
    suspend fun getFamilyPlan(): RequestState<FamilyPlanResponse>
    suspend fun removeMember(memberId: Int): RequestState<RemoveMemberResponse>
    suspend fun getFamilyPlanByReferralCode(referralCode: String?): RequestState<GetFamilyPlanByReferralResponse>
    suspend fun joinFamilyPlan(referralCode: String?): RequestState<JoinFamilyPlanResponse>
}
