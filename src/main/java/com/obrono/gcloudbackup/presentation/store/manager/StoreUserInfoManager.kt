/*
 * Loads the user's full profile for the store screens, trying a live API request and falling back
 * to a profile saved as JSON in preferences. loadUserInfo runs on the IO dispatcher and can check
 * the cache first. It then calls the user-info use case, and on an API error it checks the cache
 * again before reporting failure. Results come back as one of three variants, so callers can tell
 * fresh data from cached data.
 */
package com.obrono.gcloudbackup.presentation.store.manager

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.repository.UserInfoType
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.google.gson.Gson
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import kotlinx.coroutines.flow.first
import timber.log.Timber
import javax.inject.Inject
import javax.inject.Singleton

@Singleton
class StoreUserInfoManager @Inject constructor(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {
    
    companion object {
        private const val TAG = "StoreUserInfoManager"
    }
    
    private val gson = Gson()
    
    /**
     * Success holds API data, CachedData holds data rebuilt from preferences, and Error carries
     * the failure details.
     */
    sealed class UserInfoResult {
        data class Success(val userInfo: FullUserInfoResponse) : UserInfoResult()
        data class Error(val error: ErrorInfo) : UserInfoResult()
        data class CachedData(val userInfo: FullUserInfoResponse) : UserInfoResult()
    }
    
    /**
     * When fromCache is true, a cache hit returns without any network call. A cache miss or
     * unreadable cache falls through to the API, just as if fromCache were false.
     */
    suspend fun loadUserInfo(fromCache: Boolean = false): UserInfoResult = withContext(Dispatchers.IO) {
        try {
            if (fromCache) {
                val cachedResult = loadCachedUserInfo()
                if (cachedResult is UserInfoResult.CachedData) {
                    Timber.tag(TAG).d("Using cached user info")
                    return@withContext cachedResult
                }
            }
            
            when (val result = getUserInfoUseCase(UserInfoType.ALL)) {
                is RequestState.Success -> {
                    Timber.tag(TAG).d("User info loaded successfully from API")
                    UserInfoResult.Success(result.data)
                }
                is RequestState.Error -> {
                    Timber.tag(TAG).e("Error loading user info: ${result.message}")
                    // The cache is read again here even if fromCache was true and already missed,
                    // so that case reads preferences twice.
                    val cachedResult = loadCachedUserInfo()
                    if (cachedResult is UserInfoResult.CachedData) {
                        Timber.tag(TAG).d("Falling back to cached user info due to API error")
                        cachedResult
                    } else {
                        // If the error carries no errorInfo, its message is wrapped as
                        // UNKNOWN_ERROR.
                        UserInfoResult.Error(result.errorInfo ?: ErrorInfo(ErrorType.UNKNOWN_ERROR, result.message))
                    }
                }
                // A finished request should not be Idle or Loading, so both are reported as
                // errors.
                RequestState.Idle -> UserInfoResult.Error(ErrorInfo(ErrorType.UNKNOWN_ERROR, "User info request is idle"))
                is RequestState.Loading -> UserInfoResult.Error(ErrorInfo(ErrorType.UNKNOWN_ERROR, "Unexpected loading state"))
            }
        } catch (e: Exception) {
            Timber.tag(TAG).e(e, "Exception loading user info")
            // Any exception from the request is turned into an Error result instead of reaching
            // the caller.
            UserInfoResult.Error(ErrorInfo(ErrorType.UNKNOWN_ERROR, e.message ?: "Failed to load user info"))
        }
    }
    
    private suspend fun loadCachedUserInfo(): UserInfoResult {
        return try {
            // first() takes only the value stored now. The empty-string default means nothing is
            // cached.
            val cachedUserJson = getPreferenceUseCase("settings_user_data", "").first()
            if (cachedUserJson.isNotEmpty()) {
                // Only the user object is stored, so it is wrapped in a response whose Data holds
                // just that user.
                val cachedUser = gson.fromJson(cachedUserJson, FullUserInfoResponse.Data.User::class.java)
                val cachedResponse = FullUserInfoResponse(
                    FullUserInfoResponse.Data(user = cachedUser)
                )
                Timber.tag(TAG).d("Loaded cached user info successfully")
                UserInfoResult.CachedData(cachedResponse)
            } else {
                UserInfoResult.Error(ErrorInfo(ErrorType.UNKNOWN_ERROR, "No cached user data found"))
            }
        } catch (e: Exception) {
            // Read or parse failures become an Error result, which sends loadUserInfo on to the
            // API or to its own error result.
            Timber.tag(TAG).e(e, "Error loading cached user info")
            UserInfoResult.Error(ErrorInfo(ErrorType.UNKNOWN_ERROR, "Failed to load cached user info"))
        }
    }
}
