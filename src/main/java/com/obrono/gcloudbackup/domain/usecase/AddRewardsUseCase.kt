/*
 * Use case that wraps a reward type in a RewardsRequestModel and passes it to
 * UserDataRepository.addRewardsSpace. It returns the repository's Flow of request states
 * unchanged.
 */
package com.obrono.gcloudbackup.domain.usecase

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.AddRewardsSpaceResponse
import com.obrono.gcloudbackup.data.remote.dto.RewardsRequestModel
import com.obrono.gcloudbackup.domain.repository.UserDataRepository
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow

class AddRewardsUseCase @Inject constructor(
    private val userDataRepository: UserDataRepository
) {
    /**
     * Because of the operator modifier, callers invoke the use case like a function, for example
     * addRewards(1).
     */
    suspend operator fun invoke(rewardType: Int): Flow<RequestState<AddRewardsSpaceResponse>> {
        return userDataRepository.addRewardsSpace(RewardsRequestModel(rewardType))
    }
}
