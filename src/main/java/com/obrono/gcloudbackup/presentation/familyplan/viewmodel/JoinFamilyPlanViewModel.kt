/*
 * Drives the screen for joining a family plan by referral code, and exposes all of its results
 * through one state flow that the screen observes. loadPlanDetails reads cached preferences to
 * learn whether the user already belongs to a plan, then fetches the plan for the incoming code.
 * It sorts the outcome into one of three cases: the same plan (navigate to the owner or member
 * view), a different plan (a switch warning with owner status and member count), or a plain join.
 * joinPlan reads the referral code from the planDetails that a successful load stored, so it needs
 * a load first. After a successful join it refreshes user info, sometimes twice, saves the
 * response to the user-info cache, and updates the ad and statistics caches before it flags
 * success.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel

import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.AdsConfig
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.model.UserInfoCache
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository
import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanByReferralCodeUseCase
import com.obrono.gcloudbackup.domain.usecase.familyplan.JoinFamilyPlanUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.google.gson.Gson
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.update
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Every method changes state only through _uiState.update with copy, so any field a copy does not
 * name keeps its previous value across calls.
 */
class JoinFamilyPlanViewModel @Inject constructor(
    private val getFamilyPlanByReferralCodeUseCase: GetFamilyPlanByReferralCodeUseCase,
    private val joinFamilyPlanUseCase: JoinFamilyPlanUseCase,
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val statisticsCacheManager: StatisticsCacheManager,
    private val userInfoCacheRepository: UserInfoCacheRepository
) : ViewModel() {

    /**
     * Starts from JoinFamilyPlanState's defaults; both loading and joining write here, and the
     * screen reads it only through uiState.
     */
    private val _uiState = MutableStateFlow(JoinFamilyPlanState())
    /**
     * A read-only view, so the screen can observe state but cannot write it.
     */
    val uiState: StateFlow<JoinFamilyPlanState> = _uiState.asStateFlow()

    /**
     * One Gson instance serves both methods: it parses the cached plan and user JSON strings, and
     * it serialises the response that is saved after joining.
     */
    private val gson = Gson()

    /**
     * Each call starts its own coroutine in viewModelScope, clears any earlier error and sets
     * isLoading. Only the Error and Success branches below set isLoading back to false, so a
     * Loading or Idle result leaves it on.
     */
    fun loadPlanDetails(referralCode: String) {
        viewModelScope.launch {
            _uiState.update { it.copy(isLoading = true, error = null) }
            
            // Check if user already has a family plan
            val hasFamilyPlan = getPreferenceUseCase("settings_has_family_plan", false).first()
            
            // The branch depends only on the cached has-family-plan preference. When that
            // preference is false, the stored plan data is never read and the result always shows
            // as a plain join.
            if (hasFamilyPlan) {
                // Stays empty when no plan JSON is stored, when parsing fails, or when the link is
                // null. An empty value makes both later comparisons false, so the flow falls
                // through to the plain-join case.
                var storedReferralCode = ""
                // Set only when the stored code differs from the incoming one; it is shown later
                // as currentPlanOwnerName in the switch warning.
                var ownerName: String? = null
                
                // Parse errors are logged and swallowed, so corrupt stored JSON still lets the
                // remote lookup below run, with storedReferralCode left empty.
                try {
                    // Get existing family plan details
                    val existingFamilyPlanDataJson = getPreferenceUseCase("settings_family_plan_data", "").first()
                    if (existingFamilyPlanDataJson.isNotEmpty()) {
                        // Gson maps the stored string onto the same FamilyPlan type that the
                        // user-info response uses, so any field missing from the JSON comes back
                        // null.
                        val existingFamilyPlanData = gson.fromJson(existingFamilyPlanDataJson, FullUserInfoResponse.Data.User.FamilyPlan::class.java)
                        // The code is the last path segment of the link: a link ending in
                        // "/join/ABC123" yields "ABC123". A link with no slash is returned whole
                        // by substringAfterLast.
                        val existingFamilyIdFromLink = existingFamilyPlanData.familyLink?.substringAfterLast("/")
                        storedReferralCode = existingFamilyIdFromLink.orEmpty()
                        
                        // This is the same test as isDifferentPlan further down. Here it only
                        // decides whether to look up the owner name.
                        val isDifferentPlan = storedReferralCode.isNotEmpty() && storedReferralCode != referralCode
                        
                        if (isDifferentPlan) {
                            // User trying to join a different family plan
                            // Get owner name from members list
                            ownerName = existingFamilyPlanData.members?.firstOrNull()?.name
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "Error parsing stored family plan data")
                }
                
                // Get plan details for the incoming referral code to compare users
                val result = getFamilyPlanByReferralCodeUseCase(referralCode)
                // The remote lookup runs whatever the cache said, so the same three result kinds
                // are handled as in the no-plan branch further down.
                when (result) {
                    is RequestState.Error -> {
                        // A null errorInfo leaves error null and counts the failure as retryable.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = result.errorInfo?.message,
                                isErrorRetryable = result.errorInfo?.isRetryable ?: true
                            )
                        }
                    }
                    is RequestState.Loading, RequestState.Idle -> {
                        // isLoading was already set at the start; this branch keeps it true and
                        // writes nothing else.
                        _uiState.update { it.copy(isLoading = true) }
                    }
                    is RequestState.Success -> {
                        val planDetails = result.data
                        
                        // Compare stored referral code with incoming referral code
                        val isSamePlan = storedReferralCode.isNotEmpty() && storedReferralCode == referralCode
                        // Both flags need a non-empty stored code, so at most one of them is true.
                        // With stored "ABC" and incoming "ABC" it is the same plan; with incoming
                        // "XYZ" it is a different one.
                        val isDifferentPlan = storedReferralCode.isNotEmpty() && storedReferralCode != referralCode
                        
                        // Same plan: the screen is sent to the owner or member view instead of
                        // being offered a join.
                        if (isSamePlan) {
                            // User is trying to join the same plan they're already part of
                            Timber.d("User is already part of this family plan (referral code: $referralCode)")
                            
                            val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
                            // Parsed from the cached user JSON under the "userid" key, but not
                            // used in the state update below. A parse error leaves it null.
                            var currentUserId: String? = null
                            
                            if (userDataJson.isNotEmpty()) {
                                try {
                                    val userMap = gson.fromJson(userDataJson, Map::class.java)
                                    @Suppress("UNCHECKED_CAST")
                                    currentUserId = (userMap as Map<String, Any?>)["userid"]?.toString()
                                } catch (e: Exception) {
                                    Timber.e(e, "Error parsing user data")
                                }
                            }
                            
                            // Use cached owner status
                            val isOwner = try {
                                // Any failure reading the cached owner flag counts as not owner,
                                // which routes to the member view.
                                getPreferenceUseCase("settings_is_family_plan_owner", false).first()
                            } catch (e: Exception) {
                                false
                            }
                            
                            // The two navigation flags are negations of the same cached value, so
                            // exactly one of them is true.
                            val isOwnerAttemptingToJoin = isOwner
                            val isMemberAlreadyPartOf = !isOwner
                            
                            // isDifferentPlan is forced to false here, so a warning flag left from
                            // an earlier load does not stay set alongside navigation.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    planDetails = planDetails,
                                    isAlreadyMember = true,
                                    isDifferentPlan = false,
                                    shouldNavigateToOwnerView = isOwnerAttemptingToJoin,
                                    shouldNavigateToMemberView = isMemberAlreadyPartOf
                                )
                            }
                        } else if (isDifferentPlan) {
                            // Different plan: gathers the data for the switch warning. Fresh
                            // server data is preferred, and cached preferences are the fallback.
                            Timber.d("User has a different family plan (incoming: $referralCode, stored: different)")

                            // Refresh user info to get latest member count before showing warning
                            var freshEmptySlots = 0
                            // These defaults stand when neither the refresh nor the cache yields
                            // anything. freshEmptySlots stays 0 unless a plan with more than one
                            // filled slot is found.
                            var freshIsOwner = false
                            var currentUserName: String? = null
                            try {
                                Timber.d("Refreshing user info to get latest member count")
                                // A Success result takes its data from the response. Any other
                                // result, including Loading or Idle, takes the cached path in the
                                // else branch.
                                val refreshResult = getUserInfoUseCase()
                                if (refreshResult is RequestState.Success) {
                                    Timber.d("User info refreshed successfully")

                                    // Get member count from family plan
                                    val familyPlan = refreshResult.data.data?.user?.familyPlan
                                    currentUserName = refreshResult.data.data?.user?.name
                                    val numberOfUsers = familyPlan?.numberOfUsers ?: 0
                                    val availableUsers = familyPlan?.availableUsers ?: 0
                                    val filledSlots = numberOfUsers - availableUsers
                                    // filledSlots counts the taken places, and the owner is then
                                    // taken off. For example, 5 total with 2 available gives 3
                                    // filled and 2 dependants. One filled slot gives 0, and a zero
                                    // or negative count also gives 0.
                                    val membersDependingOnOwner = if (filledSlots > 1) filledSlots - 1 else 0
                                    // This dependant count, not the available figure, is what
                                    // later reaches currentMemberCount.
                                    freshEmptySlots = membersDependingOnOwner
                                    Timber.d("Fresh data - Total slots: $numberOfUsers, Empty slots: $availableUsers, Current users: $filledSlots, Members depending on owner: $membersDependingOnOwner")

                                    // Get fresh current user ID and owner ID
                                    val freshUserId = refreshResult.data.data?.user?.userid?.toLong() ?: 0L
                                    val freshOwnerId = familyPlan?.userSourceId ?: 0L
                                    // The positive-ID check stops a response missing both IDs,
                                    // where each one falls back to 0, from counting as owner.
                                    freshIsOwner = freshUserId == freshOwnerId && freshUserId > 0L
                                    Timber.d("Fresh data - Current User ID: $freshUserId, Owner ID: $freshOwnerId, Is Owner: $freshIsOwner")
                                } else {
                                    Timber.w("Failed to refresh user info, falling back to cached data")
                                    // On a non-success refresh, the owner flag comes from the
                                    // cached preference instead of from an ID comparison.
                                    freshIsOwner = getPreferenceUseCase("settings_is_family_plan_owner", false).first()

                                    // Refresh failed, fall back to cached data
                                    val existingFamilyPlanData = getPreferenceUseCase("settings_family_plan_data", "").first()
                                    // Applies the same slot arithmetic as the fresh path to the
                                    // cached plan JSON. An empty string leaves the count at 0.
                                    if (existingFamilyPlanData.isNotEmpty()) {
                                        val existingFamilyPlan = gson.fromJson(existingFamilyPlanData, FullUserInfoResponse.Data.User.FamilyPlan::class.java)
                                        val numberOfUsers = existingFamilyPlan.numberOfUsers ?: 0
                                        val availableUsers = existingFamilyPlan.availableUsers ?: 0
                                        val filledSlots = numberOfUsers - availableUsers
                                        val membersDependingOnOwner = if (filledSlots > 1) filledSlots - 1 else 0
                                        freshEmptySlots = membersDependingOnOwner
                                        Timber.d("Cached data - Total slots: $numberOfUsers, Empty slots: $availableUsers, Current users: $filledSlots, Members: $membersDependingOnOwner")
                                    }

                                    // Get current user name from cache
                                    val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
                                    // Only the "name" key is read. A parse exception here is not
                                    // caught locally and drops to the outer catch.
                                    if (userDataJson.isNotEmpty()) {
                                        val userMap = gson.fromJson(userDataJson, Map::class.java)
                                        @Suppress("UNCHECKED_CAST")
                                        currentUserName = (userMap as Map<String, Any?>)["name"]?.toString()
                                    }
                                }
                            } catch (e: Exception) {
                                // Any exception in the block above ends here, including those from
                                // parsing cached data. The slot count and user name keep whatever
                                // was set before the throw, and owner status is read again from
                                // preferences, with false if that read fails too.
                                Timber.e(e, "Error refreshing user info, using cached data")
                                freshIsOwner = try {
                                    getPreferenceUseCase("settings_is_family_plan_owner", false).first()
                                } catch (ownerError: Exception) {
                                    false
                                }
                            }

                            // User is trying to join a different family plan - show warning
                            _uiState.update {
                                // showSwitchConfirmation keeps the warning visible until
                                // dismissOwnerWarning clears it. planDetails is still set, so
                                // joinPlan can run afterwards.
                                it.copy(
                                    isLoading = false,
                                    planDetails = planDetails,
                                    isAlreadyMember = false,
                                    isDifferentPlan = true,
                                    currentPlanOwnerName = ownerName,
                                    showSwitchConfirmation = true,
                                    isCurrentUserOwner = freshIsOwner,
                                    currentMemberCount = freshEmptySlots,
                                    currentUserName = currentUserName
                                )
                            }
                        } else {
                            // The has-plan flag is set but no stored code is usable, or the lookup
                            // matched neither case. This is treated as a plain join with no
                            // warning.
                            _uiState.update {
                                it.copy(
                                    isLoading = false,
                                    planDetails = planDetails,
                                    isAlreadyMember = false,
                                    isDifferentPlan = false,
                                    showSwitchConfirmation = false
                                )
                            }
                        }
                        // Logged on the has-plan path only after a successful lookup.
                        Timber.d("Plan details loaded for referral code: $referralCode")
                    }
                }
            } else {
                // No existing plan, proceed normally
                val result = getFamilyPlanByReferralCodeUseCase(referralCode)
                // No cached plan: the lookup result maps straight to state, with the same error
                // and loading handling as the has-plan path.
                when (result) {
                    is RequestState.Error -> {
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                error = result.errorInfo?.message,
                                isErrorRetryable = result.errorInfo?.isRetryable ?: true
                            )
                        }
                    }
                    is RequestState.Loading, RequestState.Idle -> {
                        _uiState.update { it.copy(isLoading = true) }
                    }
                    is RequestState.Success -> {
                        // Resets the membership and warning flags that an earlier load may have
                        // left, so they do not carry over into this result.
                        _uiState.update {
                            it.copy(
                                isLoading = false,
                                planDetails = result.data,
                                isAlreadyMember = false,
                                isDifferentPlan = false,
                                showSwitchConfirmation = false
                            )
                        }
                        Timber.d("Plan details loaded for referral code: $referralCode")
                    }
                }
            }
        }
    }

    /**
     * Runs the whole load again, including the preference reads, not just the request that failed.
     */
    fun retry(referralCode: String) {
        loadPlanDetails(referralCode)
    }
    
    /**
     * Only hides the warning. planDetails and the other flags stay as they are, so a join can
     * still follow.
     */
    fun dismissOwnerWarning() {
        Timber.d("Owner dismissed warning, showing normal join screen")
        _uiState.update {
            it.copy(
                showSwitchConfirmation = false
            )
        }
    }

    /**
     * Runs the join in its own coroutine. joinSuccess is set only after the join call itself
     * returns Success.
     */
    fun joinPlan() {
        viewModelScope.launch {
            // Needs a prior successful loadPlanDetails; until then planDetails is null and the
            // join stops here.
            val referralCode = _uiState.value.planDetails?.referralCode
            if (referralCode.isNullOrEmpty()) {
                Timber.e("Cannot join plan: referral code is missing")
                // Only the error is written on this early return; isJoining keeps its earlier
                // value.
                _uiState.update { 
                    it.copy(
                        error = "Referral code is missing"
                    ) 
                }
                return@launch
            }
            
            // Clears a previous error so that a repeated join attempt starts without a stale
            // message.
            _uiState.update { it.copy(isJoining = true, error = null) }
            
            val result = joinFamilyPlanUseCase(referralCode)
            when (result) {
                is RequestState.Error -> {
                    // Falls back to a fixed message when the error carries none.
                    _uiState.update {
                        it.copy(
                            isJoining = false,
                            error = result.errorInfo?.message ?: "Failed to join family plan"
                        )
                    }
                    Timber.e("Failed to join family plan: ${result.errorInfo?.message}")
                }
                is RequestState.Loading, RequestState.Idle -> {
                    // Keeps isJoining on and changes nothing else.
                    _uiState.update { it.copy(isJoining = true) }
                }
                is RequestState.Success -> {
                    Timber.d("Successfully joined family plan")
                    
                    // Log current capacity before fetching updated user info
                    val capacityBefore = getPreferenceUseCase("settings_total_capacity", 0L).first()
                    // Snapshot taken before the refresh so it can be compared with the value
                    // afterwards, to see whether the capacity preference changed after the join.
                    Timber.d("Storage capacity before getUserInfo: $capacityBefore")
                    
                    // Wait before fetching updated user info
                    delay(1000)
                    
                    // Fetch updated user info to sync new family plan data
                    val userInfoResult = getUserInfoUseCase()
                    // The join has already succeeded at this point, so every branch ends with
                    // joinSuccess true. Only the Success branch saves to the user-info cache and
                    // updates the ad and statistics caches.
                    when (userInfoResult) {
                        is RequestState.Error -> {
                            Timber.e("Failed to refresh user info after joining: ${userInfoResult.errorInfo?.message}")
                            // Still mark as joined even if refresh fails
                            _uiState.update {
                                it.copy(
                                    isJoining = false,
                                    joinSuccess = true
                                )
                            }
                        }
                        is RequestState.Success -> {
                            Timber.d("User info refreshed successfully after joining family plan")
                            
                            // Get the response data directly from the Success state
                            var response = userInfoResult.data
                            // Log USER_DATA full JSON for debugging
                            val userData = getPreferenceUseCase("settings_user_data", "").first()
                            // Lines from here to the ads check only log preference snapshots; none
                            // of them change state.
                            Timber.d("🔍 FULL USER_DATA JSON after join: $userData")
                            
                            // Check family plan status for debugging
                            val hasFamilyPlanDebug = getPreferenceUseCase("settings_has_family_plan", false).first()
                            val isOwnerDebug = getPreferenceUseCase("settings_is_family_plan_owner", false).first()
                            val familyPlanDataDebug = getPreferenceUseCase("settings_family_plan_data", "").first()
                            val showAdsPreference = getPreferenceUseCase("settings_show_ads", true).first()
                            
                            Timber.d("🔍 HAS_FAMILY_PLAN: $hasFamilyPlanDebug")
                            Timber.d("🔍 IS_FAMILY_PLAN_OWNER: $isOwnerDebug")
                            Timber.d("🔍 FAMILY_PLAN_DATA: $familyPlanDataDebug")
                            Timber.d("🔍 SHOW_ADS preference: $showAdsPreference")
                            // Logged before updateCachedAdsStatus runs below, for comparison with
                            // the value logged after it.
                            Timber.d("🔍 AdsConfig.shouldShowAds() BEFORE cache update: ${AdsConfig.shouldShowAds()}")
                            
                            // Check storage capacity after getUserInfo
                            val capacityAfter = getPreferenceUseCase("settings_total_capacity", 0L).first()
                            // Compared with capacityBefore to decide whether to refresh once more.
                            Timber.d("Storage capacity after getUserInfo: $capacityAfter")
                            
                            // If capacity didn't update, retry once
                            if (capacityBefore == capacityAfter && capacityBefore > 0) {
                                // Retries only when a known positive capacity is unchanged. For
                                // example, 100 before and 100 after triggers one more refresh
                                // after a second, while 0 before never retries.
                                Timber.w("Storage capacity unchanged after join - retrying getUserInfo after 1 second")
                                delay(1000)
                                val retryResult = getUserInfoUseCase()
                                // If the retry does not succeed, the first refresh's response is
                                // what gets cached below.
                                if (retryResult is RequestState.Success) response = retryResult.data
                                val capacityRetry = getPreferenceUseCase("settings_total_capacity", 0L).first()
                                Timber.d("Storage capacity after retry: $capacityRetry")
                            }
                            
                            // Update UserInfoCacheRepository with fresh data for family plan
                            try {
                                // Short pause before caching the response
                                delay(100)
                                // The hash is computed from the same JSON the response serialises
                                // to, with hasColdJobs false to match the cache entry built below.
                                val responseJson = gson.toJson(response)
                                val responseHash = userInfoCacheRepository.generateResponseHash(
                                    responseJson,
                                    hasColdJobs = false
                                )
                                // The cached response is from the retry above when it succeeded,
                                // otherwise from the first refresh.
                                val userInfoCache = UserInfoCache(
                                    userInfo = response,
                                    hasColdJobs = false,
                                    deviceRegistered = true,
                                    lastResponseHash = responseHash
                                )
                                // Errors while hashing or saving are logged and swallowed, so the
                                // ad and statistics updates and the success flag below still run.
                                userInfoCacheRepository.saveUserInfo(userInfoCache)
                                Timber.d("✅ UserInfoCacheRepository updated with fresh family plan data")
                            } catch (e: Exception) {
                                Timber.e(e, "❌ Failed to update UserInfoCacheRepository")
                            }
                            
                            // Update AdsConfig cache with new family plan status
                            AdsConfig.updateCachedAdsStatus()
                            // Reached only on this Success path, after the user-info refresh and
                            // the cache save above.
                            Timber.d("✅ AdsConfig cache updated after joining family plan")
                            Timber.d("🔍 AdsConfig.shouldShowAds() AFTER cache update: ${AdsConfig.shouldShowAds()}")
                            
                            // Clear statistics cache
                            statisticsCacheManager.clearCache()
                            // Cleared only on the Success path; the error and unexpected-state
                            // branches leave the statistics cache as it was.
                            Timber.d("Statistics cache cleared after joining family plan")
                            
                            // Ends the join; joinSuccess is the signal the screen receives.
                            _uiState.update {
                                it.copy(
                                    isJoining = false,
                                    joinSuccess = true
                                )
                            }
                        }
                        else -> {
                            // Covers Loading and Idle. Both still end as a completed join, without
                            // updating the user-info, ad or statistics caches.
                            Timber.w("Unexpected state from getUserInfoUseCase: ${userInfoResult.javaClass.simpleName}")
                            _uiState.update {
                                it.copy(
                                    isJoining = false,
                                    joinSuccess = true
                                )
                            }
                        }
                    }
                }
            }
        }
    }
}
