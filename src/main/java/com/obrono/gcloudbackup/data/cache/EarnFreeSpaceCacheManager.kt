package com.obrono.gcloudbackup.data.cache

import com.obrono.gcloudbackup.data.local.dao.EarnDataCacheDao
import com.obrono.gcloudbackup.data.local.entity.EarnDataCacheEntity
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

/**
 * Cache manager for earn free space data using Room database
 * Cache is considered stale after 30 seconds
 */
@Singleton
class EarnFreeSpaceCacheManager @Inject constructor(
    private val earnDataCacheDao: EarnDataCacheDao
) {

    companion object {
        private const val REFRESH_INTERVAL_MS = 30_000L // 30 seconds
    }

    /**
     * Data class to hold cached earn data
     */
    data class CachedEarnData(
        val referralCode: String,
        val userName: String,
        val rewardsSpace: FullUserInfoResponse.Data.User.RewardsSpace,
        val collectedRewards: List<Int>?,
        val rewardSpaceMap: Map<Int, Long>,
        val lastUpdateTime: Long
    )

    /**
     * Gets the cached earn data from Room
     * @return Cached earn data or null if not cached
     */
    suspend fun getCachedEarnData(): CachedEarnData? {
        return try {
            val data = earnDataCacheDao.getEarnData()?.toCachedEarnData()
            if (data == null) {
                Timber.d("No cached earn data found")
            } else {
                Timber.d("Loaded cached earn data from Room database")
            }
            data
        } catch (e: Exception) {
            Timber.e(e, "Error loading cached earn data from Room database")
            // A read failure returns null, the same as an empty cache, so callers treat both as a
            // cold start.
            null
        }
    }

    /**
     * Gets the cached earn data as a Flow for reactive updates
     * @return Flow of cached earn data
     */
    fun getCachedEarnDataFlow(): Flow<CachedEarnData?> {
        // No error handling wraps this Flow, so DAO exceptions reach the collector.
        return earnDataCacheDao.getEarnDataFlow().map { entity ->
            entity?.toCachedEarnData()
        }
    }

    /**
     * Caches earn data to Room database
     * @param referralCode User's referral code
     * @param userName User's name
     * @param rewardsSpace User's rewards space data
     * @param collectedRewards List of collected rewards
     * @param rewardSpaceMap Map of reward space values
     */
    suspend fun cacheEarnData(
        referralCode: String,
        userName: String,
        rewardsSpace: FullUserInfoResponse.Data.User.RewardsSpace,
        collectedRewards: List<Int>?,
        rewardSpaceMap: Map<Int, Long>
    ) {
        try {
            val entity = EarnDataCacheEntity(
                id = 1,
                referralCode = referralCode,
                userName = userName,
                rewardsX0 = rewardsSpace.x0,
                rewardsX1 = rewardsSpace.x1,
                rewardsX2 = rewardsSpace.x2,
                rewardsX3 = rewardsSpace.x3,
                rewardsX4 = rewardsSpace.x4,
                rewardsX5 = rewardsSpace.x5,
                collectedRewards = collectedRewards ?: emptyList(),
                rewardSpaceMap = rewardSpaceMap,
                lastUpdateTime = System.currentTimeMillis()
            )
            earnDataCacheDao.upsertEarnData(entity)
            Timber.d("Successfully cached earn data to Room database")
        } catch (e: Exception) {
            // A failed write is only logged, and the previous row stays in place.
            Timber.e(e, "Failed to cache earn data to Room database")
        }
    }

    /**
     * Checks if cache needs refresh based on time elapsed
     * @param lastUpdateTime Timestamp of last update
     * @return true if refresh needed (at least 30 seconds elapsed)
     */
    fun needsRefresh(lastUpdateTime: Long): Boolean {
        val timeSinceUpdate = System.currentTimeMillis() - lastUpdateTime
        // Reaching exactly 30 000 ms already counts as stale. For example, an update at 1 000
        // checked at 31 000 needs a refresh. A clock that moved backwards gives a negative gap and
        // no refresh.
        val shouldRefresh = timeSinceUpdate >= REFRESH_INTERVAL_MS
        Timber.d("Time since last update: ${timeSinceUpdate}ms, needs refresh: $shouldRefresh")
        return shouldRefresh
    }

    /**
     * Checks if cache has expired in Room
     * @return true if cache needs refresh or the check failed
     */
    suspend fun needsRefresh(): Boolean {
        return try {
            // Rows updated before this instant are stale. For example, at now = 100 000 the
            // threshold is 70 000.
            val expiryTime = System.currentTimeMillis() - REFRESH_INTERVAL_MS
            earnDataCacheDao.needsRefresh(expiryTime)
        } catch (e: Exception) {
            Timber.e(e, "Error checking if refresh needed")
            // When the check fails, it reports stale so the caller refetches instead of serving
            // data of unknown age.
            true
        }
    }

    /**
     * Compares old and new data to determine what fields changed
     * Returns a map of changed field names to their new values
     */
    fun getChangedFields(
        oldData: CachedEarnData?,
        newReferralCode: String,
        newUserName: String,
        newRewardsSpace: FullUserInfoResponse.Data.User.RewardsSpace,
        newCollectedRewards: List<Int>?,
        newRewardSpaceMap: Map<Int, Long>
    ): Map<String, Any> {
        val changes = mutableMapOf<String, Any>()

        // With no previous data, every field counts as changed, except a null collectedRewards,
        // which is left out.
        if (oldData == null) {
            // No old data, everything is new
            changes["referralCode"] = newReferralCode
            changes["userName"] = newUserName
            changes["rewardsSpace"] = newRewardsSpace
            if (newCollectedRewards != null) {
                changes["collectedRewards"] = newCollectedRewards
            }
            changes["rewardSpaceMap"] = newRewardSpaceMap
            return changes
        }

        // Check each field
        if (oldData.referralCode != newReferralCode) {
            changes["referralCode"] = newReferralCode
        }

        if (oldData.userName != newUserName) {
            changes["userName"] = newUserName
        }

        // Check rewards space fields
        if (rewardsSpaceChanged(oldData.rewardsSpace, newRewardsSpace)) {
            changes["rewardsSpace"] = newRewardsSpace
        }

        // Check collected rewards
        if (collectedRewardsChanged(oldData.collectedRewards, newCollectedRewards)) {
            // The result map holds non-null values only, so a change to a null list is detected
            // but never reported. A caller cannot tell "cleared" from "unchanged".
            if (newCollectedRewards != null) {
                changes["collectedRewards"] = newCollectedRewards
            }
        }

        // Check reward space map
        if (rewardSpaceMapChanged(oldData.rewardSpaceMap, newRewardSpaceMap)) {
            changes["rewardSpaceMap"] = newRewardSpaceMap
        }

        return changes
    }

    /**
     * Compares two RewardsSpace objects field by field
     */
    private fun rewardsSpaceChanged(
        oldSpace: FullUserInfoResponse.Data.User.RewardsSpace,
        newSpace: FullUserInfoResponse.Data.User.RewardsSpace
    ): Boolean {
        return oldSpace.x0 != newSpace.x0 ||
                oldSpace.x1 != newSpace.x1 ||
                oldSpace.x2 != newSpace.x2 ||
                oldSpace.x3 != newSpace.x3 ||
                oldSpace.x4 != newSpace.x4 ||
                oldSpace.x5 != newSpace.x5
    }

    /**
     * Compares two collected rewards lists
     */
    private fun collectedRewardsChanged(
        oldList: List<Int>?,
        newList: List<Int>?
    ): Boolean {
        if (oldList == null && newList == null) return false
        if (oldList == null || newList == null) return true
        // Equal sizes fall through to a set comparison, so order is ignored. For example, [3, 1]
        // and [1, 3] count as unchanged.
        if (oldList.size != newList.size) return true

        // Compare sets to handle different order
        val oldSet = oldList.toSet()
        val newSet = newList.toSet()
        return oldSet != newSet
    }

    /**
     * Compares two reward space maps
     */
    private fun rewardSpaceMapChanged(
        oldMap: Map<Int, Long>,
        newMap: Map<Int, Long>
    ): Boolean {
        if (oldMap.size != newMap.size) return true

        // The sizes already match, so checking every old key is enough. A key missing from newMap
        // yields null, which never equals a stored Long and counts as a change.
        for ((key, value) in oldMap) {
            if (newMap[key] != value) return true
        }

        return false
    }

    /**
     * Clears the cached data from Room
     */
    suspend fun clearCache() {
        try {
            earnDataCacheDao.clearCache()
            Timber.d("Cleared earn data cache from Room database")
        } catch (e: Exception) {
            Timber.e(e, "Failed to clear earn data cache from Room database")
        }
    }
}
