/*
 * Contract for a local user-info cache that can save, read once, be observed as a Flow, report
 * whether data exists, be cleared, and hash a response.
 */
package com.obrono.gcloudbackup.domain.repository

import com.obrono.gcloudbackup.domain.model.UserInfoCache
import kotlinx.coroutines.flow.Flow

interface UserInfoCacheRepository {
    suspend fun saveUserInfo(cache: UserInfoCache)

    suspend fun getCachedUserInfo(): UserInfoCache?

    fun observeCachedUserInfo(): Flow<UserInfoCache?>

    suspend fun hasCachedData(): Boolean

    suspend fun clearCache()

    fun generateResponseHash(userInfoJson: String?, hasColdJobs: Boolean): String
}
