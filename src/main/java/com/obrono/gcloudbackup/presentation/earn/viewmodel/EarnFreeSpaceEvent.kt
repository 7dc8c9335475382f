/*
 * Lists what the earn view model can receive: a rewards fetch, a request to add space for an
 * integer reward type, and the add's success or error outcome.
 */
package com.obrono.gcloudbackup.presentation.earn.viewmodel

sealed class EarnFreeSpaceEvent {
    object GetUserRewards : EarnFreeSpaceEvent()
    data class AddRewardSpace(val rewardType: Int) : EarnFreeSpaceEvent()
    data class RewardAddedError(val error: String) : EarnFreeSpaceEvent()
    object RewardAddedSuccess : EarnFreeSpaceEvent()
}
