package com.obrono.gcloudbackup.util

import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.google.gson.Gson

import javax.inject.Inject
import javax.inject.Singleton

import kotlinx.coroutines.flow.first

import timber.log.Timber

/**
 * Manages user session information
 * Provides access to current user ID and device ID from preferences
 */
@Singleton
class UserSessionManager @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val gson: Gson
) {
    companion object {
        private const val TAG = "UserSessionManager"
        private const val CACHE_DURATION_MS = 60_000L // 1 minute cache
    }

    private var cachedUser: FullUserInfoResponse.Data.User? = null
    private var cachedTimestamp: Long = 0L

    /**
     * Get current user ID from cached session
     * Returns 0 if no user session or user ID exists
     */
    suspend fun getCurrentUserId(): Int {
        val user = getCurrentUser()
        // 0 stands for "no user", both when no session is stored and when loading it failed.
        return user?.userid ?: 0
    }

    /**
     * Get current device ID from preferences
     * Returns null if no valid device ID is set
     */
    suspend fun getCurrentDeviceId(): Int? {
        return try {
            val deviceIdStr = getPreferenceUseCase("settings_device_id", "")
                .first()
            // An empty or non-numeric stored value yields null instead of throwing.
            deviceIdStr.toIntOrNull()
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to get device ID")
            null
        }
    }

    /**
     * Get full current user session
     * Uses cache to avoid repeated preference reads
     */
    suspend fun getCurrentUser(): FullUserInfoResponse.Data.User? {
        // Return cached user if valid
        if (cachedUser != null &&
            (System.currentTimeMillis() - cachedTimestamp) < CACHE_DURATION_MS
        ) {
            // Only a non-null user is cached, for 60 seconds. A failed or empty read is retried on
            // every call.
            return cachedUser
        }

        // Load fresh user data
        return try {
            // With nothing stored, the default "0" is a JSON number rather than an object, so
            // parsing throws and the catch returns null.
            val userDataJson = getPreferenceUseCase("settings_user_data", "0")
                .first()
            val user = gson.fromJson(userDataJson, FullUserInfoResponse.Data.User::class.java)

            // Update cache
            cachedUser = user
            cachedTimestamp = System.currentTimeMillis()

            Timber.tag(TAG).d("User session loaded: ID=${user.userid}")
            user
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Failed to get user session")
            null
        }
    }

    /**
     * Clear cached user session data
     */
    fun clearCache() {
        // Resetting the timestamp along with the user means the next call always reads preferences
        // again.
        cachedUser = null
        cachedTimestamp = 0L
        Timber.tag(TAG).d("User session cache cleared")
    }
}
