package com.obrono.gcloudbackup.data.cache

import com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse

// Extension function to convert EarnDataCacheEntity to CachedEarnData
internal fun EarnDataCacheEntity.toCachedEarnData(): EarnFreeSpaceCacheManager.CachedEarnData =
    EarnFreeSpaceCacheManager.CachedEarnData(
        referralCode = this.referralCode,
        userName = this.userName,
        rewardsSpace = FullUserInfoResponse.Data.User.RewardsSpace(
            x0 = this.rewardsX0,
            x1 = this.rewardsX1,
            x2 = this.rewardsX2,
            x3 = this.rewardsX3,
            x4 = this.rewardsX4,
            x5 = this.rewardsX5
        ),
        collectedRewards = this.collectedRewards,
        rewardSpaceMap = this.rewardSpaceMap,
        lastUpdateTime = this.lastUpdateTime
    )
