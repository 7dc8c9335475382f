/*
 * Keeps one UserInfoCache as a Gson JSON string under a single key in a Preferences DataStore, and
 * lets callers read it once, observe it as a flow, replace it or remove it. Each operation catches
 * exceptions and logs them with Timber. Failed reads return null or false, and failed writes are
 * silently dropped, so callers never see storage or parsing errors. hasCachedData builds on
 * getCachedUserInfo. generateResponseHash touches no stored state and only turns its inputs into a
 * digest string.
 */
package com.obrono.gcloudbackup.data.repository

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.google.gson.Gson
import dagger.hilt.android.qualifiers.ApplicationContext
import java.security.MessageDigest
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map
import timber.log.Timber

@Singleton
class UserInfoCacheRepositoryImpl @Inject constructor(
    @ApplicationContext private val context: Context,
    private val gson: Gson
) : UserInfoCacheRepository {

    /**
     * Comes from the Context extension property, so the repository uses the DataStore file that
     * delegate creates for the application context.
     */
    private val dataStore: DataStore<Preferences> = context.userInfoCacheDataStore

    companion object {
        private const val TAG = "UserInfoCache"
        private val USER_INFO_KEY = stringPreferencesKey("user_info_cache")
    }

    override suspend fun getCachedUserInfo(): UserInfoCache? {
        return try {
            // first() reads the current snapshot and stops collecting, so this suspends only until
            // the first emission.
            val preferences = dataStore.data.first()
            val userInfoJson = preferences[USER_INFO_KEY]

            if (userInfoJson != null) {
                val userInfoCache = gson.fromJson(userInfoJson, UserInfoCache::class.java)
                Timber.d("$TAG: Retrieved cached user info, timestamp: ${userInfoCache.timestamp}")
                userInfoCache
            } else {
                Timber.d("$TAG: No cached user info found")
                null
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error retrieving cached user info")
            null
        }
    }

    override fun observeCachedUserInfo(): Flow<UserInfoCache?> {
        return dataStore.data.map { preferences ->
            try {
                val userInfoJson = preferences[USER_INFO_KEY]
                // A missing key maps to null, and a malformed JSON string is caught below, so the
                // flow emits null instead of failing and ending collection.
                userInfoJson?.let { gson.fromJson(it, UserInfoCache::class.java) }
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error observing cached user info")
                null
            }
        }
    }

    override suspend fun saveUserInfo(userInfoCache: UserInfoCache) {
        try {
            val userInfoJson = gson.toJson(userInfoCache)
            // edit suspends until the change is written; a failure is only logged, so the caller
            // cannot tell whether the save took effect.
            dataStore.edit { preferences ->
                preferences[USER_INFO_KEY] = userInfoJson
            }
            Timber.d("$TAG: Saved user info to cache, hash: ${userInfoCache.lastResponseHash}")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error saving user info to cache")
        }
    }

    override suspend fun clearCache() {
        try {
            dataStore.edit { preferences ->
                preferences.remove(USER_INFO_KEY)
            }
            Timber.d("$TAG: Cache cleared")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error clearing cache")
        }
    }

    override suspend fun hasCachedData(): Boolean {
        return try {
            val cachedData = getCachedUserInfo()
            // A cache that exists but fails hasEssentialData is reported the same as no cache.
            val hasData = cachedData != null && cachedData.hasEssentialData()
            Timber.d("$TAG: Has cached data: $hasData")
            hasData
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking cached data")
            false
        }
    }

    override fun generateResponseHash(userInfoJson: String?, hasColdJobs: Boolean): String {
        return try {
            // Combine user info JSON and cold jobs flag for hash generation
            val dataToHash = "$userInfoJson:$hasColdJobs"

            // Use SHA-256 for hashing
            val digest = MessageDigest.getInstance("SHA-256")
            // Kotlin's toByteArray encodes as UTF-8 by default, and the 32-byte digest becomes 64
            // lowercase hex characters.
            val hashBytes = digest.digest(dataToHash.toByteArray())

            // Convert to hex string
            hashBytes.joinToString("") { "%02x".format(it) }
        } catch (e: Exception) {
            // The fallback is a millisecond count, not a hex digest, so it will not equal any
            // earlier hash.
            Timber.e(e, "$TAG: Error generating response hash")
            // Fallback to timestamp-based hash
            System.currentTimeMillis().toString()
        }
    }
}
