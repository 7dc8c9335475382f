/*
 * Models one screen state at a time: idle, loading, loaded user and reward data, a load error, or
 * the result of adding a reward.
 */
package com.obrono.gcloudbackup.presentation.earn.viewmodel

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.util.ErrorInfo

sealed class EarnFreeSpaceState {
    object Initial : EarnFreeSpaceState()
    object Loading : EarnFreeSpaceState()
    /**
     * collectedRewards may be null, which differs from empty; isFromCache is false unless set.
     */
    data class Success(
        val referralCode: String,
        val userName: String,
        val rewardsSpace: FullUserInfoResponse.Data.User.RewardsSpace,
        val collectedRewards: List<Int>?,
        val rewardSpaceMap: Map<Int, Long>,
        val isFromCache: Boolean = false
    ) : EarnFreeSpaceState()
    data class Error(val errorInfo: ErrorInfo) : EarnFreeSpaceState()
    /**
     * Reward-add outcomes are states of their own, so holding one replaces any Success data held
     * before.
     */
    object RewardAddedSuccess : EarnFreeSpaceState()
    /**
     * Unlike Error, which carries an ErrorInfo, a failed reward add keeps only a message string.
     */
    data class RewardAddedError(val error: String) : EarnFreeSpaceState()
}
