/*
 * Supplies navigation with user state drawn from stored preferences, from the authentication
 * repository and from a server user-info request. Each preference read takes only the first value
 * its flow emits, so a call returns a one-off snapshot and does not keep watching for changes. The
 * referral code is in-memory state held on this view model.
 */
package com.obrono.gcloudbackup.presentation.navigation

import androidx.lifecycle.ViewModel
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.data.repository.UserInfoType
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.LogHelper
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

class AppNavigationViewModel @Inject constructor(
    val logHelper: LogHelper,
    val authRepository: AuthRepository,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase
) : ViewModel() {

    suspend fun isUserInFamilyPlan(): Boolean {
        // first() suspends until the preference flow emits once and then stops collecting; false
        // is passed as the fallback value for this key.
        return getPreferenceUseCase("settings_has_family_plan", false).first()
    }

    suspend fun isFamilyPlanOwner(): Boolean {
        return getPreferenceUseCase("settings_is_family_plan_owner", false).first()
    }

    /**
     * Fetches the user info from the server to refresh the family plan status.
     * Returns true only when the request succeeds.
     */
    suspend fun refreshFamilyPlanStatus(): Boolean {
        return try {
            Timber.d("🔄 Refreshing family plan status from server...")
            val result = getUserInfoUseCase(UserInfoType.USER_ONLY)
            
            when (result) {
                is RequestState.Success -> {
                    Timber.d("✅ Family plan status refreshed successfully")
                    true
                }
                is RequestState.Error -> {
                    Timber.e("❌ Failed to refresh family plan status: ${result.message}")
                    false
                }
                else -> {
                    Timber.w("⚠️ Unexpected result when refreshing family plan status")
                    false
                }
            }
        } catch (e: Exception) {
            Timber.e(e, "❌ Exception while refreshing family plan status")
            false
        }
    }


    suspend fun getUserEmail(): String {
        // The stored value is a JSON user object; the empty fallback skips parsing and yields an
        // empty email.
        val userData = getPreferenceUseCase("settings_user_data", "").first()

        return if (userData.isNotEmpty()) {
            try {
                val user = Gson().fromJson(userData, FullUserInfoResponse.Data.User::class.java)
                user.getFirstNonEmptyEmail()
            } catch (e: Exception) {
                Timber.e(e, "Failed to parse user email from preferences")
                ""
            }
        } else ""

    }

    /**
     * A family plan referral code kept until the user has signed in; null when none.
     */
    var pendingReferralCode: String? = null
        private set

    /**
     * Reports whether a user is signed in.
     */
    suspend fun checkLoginState(onResult: suspend (Boolean) -> Unit) {
        // The answer goes to the suspending callback rather than being returned.
        onResult(authRepository.isAuthenticated())
    }

    fun setPendingReferralCode(code: String) {
        pendingReferralCode = code
    }
}
