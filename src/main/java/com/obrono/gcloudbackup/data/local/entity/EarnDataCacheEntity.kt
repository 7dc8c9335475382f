package com.obrono.gcloudbackup.data.local.entity

/**
 * Simple cache storage for EarnData
 */
data class EarnDataCacheEntity(
    val id: Int = 1,
    val referralCode: String,
    val userName: String,
    val rewardsX0: Long?,
    val rewardsX1: Long?,
    val rewardsX2: Long?,
    val rewardsX3: Long?,
    val rewardsX4: Long?,
    val rewardsX5: Long?,
    val collectedRewards: List<Int>?,
    val rewardSpaceMap: Map<Int, Long>,
    val lastUpdateTime: Long
)
