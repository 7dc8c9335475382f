/*
 * Drives the earn-free-space screen: it shows the locally cached referral and reward-space data at
 * once, then fetches fresh user info and copies only the changed fields into the shown state. All
 * refreshes go through refreshDataInBackground, which shares cachedData and isBackgroundRefreshing
 * with the startup path, the GetUserRewards event and the connectivity listener. While any cached
 * data exists, failures are only logged and the cached Success stays on screen; Loading and Error
 * appear only when nothing is cached. Adding a reward updates the screen before the remote call
 * and restores the earlier state if that call fails.
 */
package com.obrono.gcloudbackup.presentation.earn.viewmodel

import android.util.Log
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.cache.EarnFreeSpaceCacheManager
import com.obrono.gcloudbackup.data.remote.dto.FullUserInfoResponse
import com.obrono.gcloudbackup.domain.usecase.AddRewardsUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow
import kotlinx.coroutines.flow.asStateFlow
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import timber.log.Timber

/**
 * Hilt supplies the use cases, the cache manager and the connectivity source; the view model holds
 * no other dependencies.
 */
@HiltViewModel
class EarnFreeSpaceViewModel @Inject constructor(
    private val getUserInfoUseCase: GetUserInfoUseCase,
    private val addRewardsUseCase: AddRewardsUseCase,
    private val cacheManager: EarnFreeSpaceCacheManager,
    private val networkConnectivityManager: NetworkConnectivityManager
) :
    ViewModel() {

    /**
     * Starts at Initial. It becomes Loading only when nothing is cached, Success from cache or
     * network, and Error only while cachedData is null.
     */
    private val _state: MutableStateFlow<EarnFreeSpaceState> = MutableStateFlow(EarnFreeSpaceState.Initial)
    val state: StateFlow<EarnFreeSpaceState> = _state.asStateFlow()

    /**
     * In-memory copy of the last cached or fetched values. Null means nothing is known yet, which
     * is what allows Loading and Error to be shown; its lastUpdateTime feeds the staleness check.
     */
    private var cachedData: EarnFreeSpaceCacheManager.CachedEarnData? = null
    /**
     * Set at the start of the refresh coroutine and cleared at its end, also after a caught
     * exception; onEvent and getUserRewards check it before starting a refresh.
     */
    private var isBackgroundRefreshing = false

    /**
     * Two independent coroutines: one loads the cache and then decides whether to fetch, the other
     * follows connectivity for the life of viewModelScope.
     */
    init {
        // when the component's lifecycle ends, the view model is destroyed and the collect flow is automatically canceled (viewModelScope)
        viewModelScope.launch {
            // For immediate cached data on init
            withContext(Dispatchers.IO) {
                // Runs to completion before getUserRewards, so the staleness check there already
                // sees any cached copy.
                loadCachedDataImmediately()
            }
            // launch fetching user rewards data
            getUserRewards()
        }

        // Listen for connectivity changes
        viewModelScope.launch {
            // Each connectivity emission, including the first, goes to handleConnectivityChange.
            networkConnectivityManager.isConnected().collect { isConnected ->
                handleConnectivityChange(isConnected)
            }
        }
    }

    /**
     * Load cached data immediately without coroutine delays
     */
    private suspend fun loadCachedDataImmediately() {
        try {
            // A null result leaves the state untouched. If the call throws, cachedData keeps its
            // earlier value and the error is only logged.
            cachedData = cacheManager.getCachedEarnData()
            Log.e("CashedData",cachedData?.collectedRewards.toString())
            cachedData?.let { cached ->
                _state.value = EarnFreeSpaceState.Success(
                    referralCode = cached.referralCode,
                    userName = cached.userName,
                    rewardsSpace = cached.rewardsSpace,
                    collectedRewards = cached.collectedRewards,
                    rewardSpaceMap = cached.rewardSpaceMap,
                    isFromCache = true // Mark as cache data
                )
                // The age is now minus lastUpdateTime; for example, a now of 10000 and a
                // lastUpdateTime of 4000 log 6000ms.
                Timber.d("Loaded cached earn data from ${System.currentTimeMillis() - cached.lastUpdateTime}ms ago")
            }
        } catch (e: Exception) {
            Timber.e(e, "Error loading cached earn data")
        }
    }

    /**
     * Only GetUserRewards and AddRewardSpace do anything; any other event is ignored.
     */
    fun onEvent(event: EarnFreeSpaceEvent) {
        when (event) {
            is EarnFreeSpaceEvent.GetUserRewards -> {
                viewModelScope.launch {
                    // First, try to load cached data immediately
                    if (cachedData == null) {
                        // The cache is read again only when no copy is in memory, so a repeated
                        // event does no disk read once data exists.
                        withContext(Dispatchers.IO) {
                            loadCachedDataImmediately()
                        }
                    }

                    // Error and Initial states always refresh; otherwise refresh only when the cache is missing or old
                    val shouldRefresh = when (_state.value) {
                        is EarnFreeSpaceState.Error, is EarnFreeSpaceState.Initial -> {true}
                        else -> {
                            // In Success or Loading the decision falls to needsRefresh on the
                            // cached timestamp; without a cached copy it is always a refresh.
                            cachedData?.let { cachedData ->
                                cacheManager.needsRefresh(cachedData.lastUpdateTime)
                            } ?: true // No cached data, need to fetch
                        }
                    }


                    // A refresh already in flight makes this event a no-op, and it does not queue
                    // a second fetch.
                    if (shouldRefresh && !isBackgroundRefreshing) {
                        refreshDataInBackground()
                    }
                }
            }

            is EarnFreeSpaceEvent.AddRewardSpace -> {
                addRewardSpace(event.rewardType)
            }

            else -> Unit
        }
    }

    /**
     * Same staleness rule as the event, but without the override for Error and Initial; init calls
     * it after the cache load.
     */
    private fun getUserRewards() {
        viewModelScope.launch {
            val shouldRefresh = cachedData?.let { cache ->
                cacheManager.needsRefresh(cache.lastUpdateTime)
            } ?: true

            if (shouldRefresh && !isBackgroundRefreshing) {
                refreshDataInBackground()
            }
        }
    }

    /**
     * Refresh data in background without showing loading states
     */
    private fun refreshDataInBackground() {
        // Runs in viewModelScope, so the state writes below happen in that scope's coroutine
        // rather than on the IO dispatcher.
        viewModelScope.launch {
            isBackgroundRefreshing = true

            // Only show loading if we don't have cached data
            if (cachedData == null) {
                // With a cache, the cached Success stays visible during the fetch instead of being
                // replaced by a spinner.
                _state.value = EarnFreeSpaceState.Loading
            }

            try{
                val result=getUserInfoUseCase()
                if(result is RequestState.Success<*>){
                    // A payload of another type throws here, and the catch below treats it like
                    // any other failure.
                    val fullUserInfo = result.data as FullUserInfoResponse
                    val user = fullUserInfo.data?.user

                    if (user != null) {
                        // Missing code or name become empty strings, so the change check and the
                        // state compare strings rather than nulls.
                        val referralCode = user.referralCode ?: ""
                        val userName = user.name ?: ""
                        // A null rewardsSpace throws at this point and ends in the same catch as
                        // other failures.
                        val rewardsSpace = user.rewardsSpace!!
                        val collectedRewards = user.redeemedRewards
                        // Keys 3 and 5 take x3 and x5, with missing values as 0; for example, x3
                        // null and x5 2048 give {3=0, 5=2048}.
                        val rewardSpaceMap = mapOf(
                            3 to (rewardsSpace.x3 ?: 0L),
                            5 to (rewardsSpace.x5 ?: 0L)
                        )

                        // Check what actually changed
                        val changes = cacheManager.getChangedFields(
                            oldData = cachedData,
                            newReferralCode = referralCode,
                            newUserName = userName,
                            newRewardsSpace = rewardsSpace,
                            newCollectedRewards = collectedRewards,
                            newRewardSpaceMap = rewardSpaceMap
                        )

                        // An empty map leaves the shown state untouched, so isFromCache stays as
                        // it was even though the data is fresh.
                        if (changes.isNotEmpty()) {
                            Timber.d("Earn data updated: ${changes.keys.joinToString()}")

                            val currentState = _state.value
                            if (currentState is EarnFreeSpaceState.Success) {
                                // The copy clears isFromCache, then only the named fields are
                                // replaced; an unknown name leaves the state as it is.
                                var updatedState = currentState.copy(isFromCache = false) // First mark as fresh

                                // Apply only the changed fields
                                changes.forEach { (fieldName, newValue) ->
                                    updatedState = when (fieldName) {
                                        "referralCode" -> updatedState.copy(
                                            referralCode = newValue as String
                                        )
                                        "userName" -> updatedState.copy(
                                            userName = newValue as String
                                        )
                                        "rewardsSpace" -> updatedState.copy(
                                            rewardsSpace = newValue as FullUserInfoResponse.Data.User.RewardsSpace
                                        )
                                        "collectedRewards" -> updatedState.copy(
                                            collectedRewards = newValue as List<Int>?
                                        )
                                        "rewardSpaceMap" -> updatedState.copy(
                                            rewardSpaceMap = newValue as Map<Int, Long>
                                        )
                                        else -> updatedState
                                    }
                                }

                                // Published once after all fields are applied, so collectors see
                                // one update rather than one per field.
                                _state.value = updatedState

                            }
                            // If current state is not Success, create new Success state with backend data
                            else {
                                // Initial, Loading or Error is replaced with a full Success built
                                // from the backend values.
                                _state.value = EarnFreeSpaceState.Success(
                                    referralCode = referralCode,
                                    userName = userName,
                                    rewardsSpace = rewardsSpace,
                                    collectedRewards = collectedRewards,
                                    rewardSpaceMap = rewardSpaceMap,
                                    isFromCache = false
                                )
                            }
                        } else {
                            Timber.d("No changes detected in earn data")
                        }

                        // Update local cache reference along with the shown state, not after the
                        // write below: a refresh that starts in between would otherwise see no
                        // cache, put Loading over the data and, finding no changes, leave it there.
                        cachedData = EarnFreeSpaceCacheManager.CachedEarnData(
                            referralCode = referralCode,
                            userName = userName,
                            rewardsSpace = rewardsSpace,
                            collectedRewards = collectedRewards,
                            rewardSpaceMap = rewardSpaceMap,
                            lastUpdateTime = System.currentTimeMillis()
                        )

                        // Always update cache with fresh data
                        viewModelScope.launch(Dispatchers.IO) {
                            // Runs in its own IO coroutine; the refresh clears its flag without
                            // waiting for this write.
                            cacheManager.cacheEarnData(
                                referralCode = referralCode,
                                userName = userName,
                                rewardsSpace = rewardsSpace,
                                collectedRewards = collectedRewards,
                                rewardSpaceMap = rewardSpaceMap
                            )
                        }
                    } else {
                        // No user data received, only show error if no cached data
                        if (cachedData == null) {
                            // A successful response without a user becomes an Error only when
                            // nothing is cached.
                            _state.value = EarnFreeSpaceState.Error(
                                errorInfo = ErrorInfo(
                                    type = ErrorType.UNKNOWN_ERROR,
                                    message = "Something Unexpected Happened"
                                )
                            )
                        }
                    }
                }
                else if (result is RequestState.Error) {
                    // Only show error if no cached data available
                    if (cachedData == null) {
                        // A null errorInfo falls back to a generic unknown error.
                        _state.value = EarnFreeSpaceState.Error(
                            errorInfo = result.errorInfo ?: ErrorInfo(
                                type = ErrorType.UNKNOWN_ERROR,
                                message = "Something Unexpected Happened"
                            )
                        )
                    }
                    // The failure is logged whether or not an Error state was shown.
                    Timber.e("Failed to refresh earn data: ${result.errorInfo?.message}")
                }
                else {
                    // Only set to error if no final state is reached and no cached data
                    if (cachedData == null) {
                        // Any other RequestState returned here, such as Loading or Idle, is
                        // treated as a failure, again only without a cache.
                        _state.value = EarnFreeSpaceState.Error(
                            errorInfo = ErrorInfo(
                                type = ErrorType.UNKNOWN_ERROR,
                                message = "Something Unexpected Happened"
                            )
                        )
                    }
                }
            }catch (e: Exception){
                // Catches the cast and null-rewardsSpace failures above as well as exceptions from
                // the use case.
                Timber.e(e, "Error getting user rewards")
                // Only show error if no cached data available
                if (cachedData == null) {
                    _state.value = EarnFreeSpaceState.Error(
                        errorInfo = ErrorInfo(
                            type = ErrorType.UNKNOWN_ERROR,
                            message = e.localizedMessage ?: "Failed to get user info"
                        )
                    )
                }
            }

            // Reached after the try block or the catch, so a failed refresh does not block later
            // ones.
            isBackgroundRefreshing = false
        }
    }

    /**
     * Works only on a Success state. The state read here is the snapshot restored if the remote
     * call fails.
     */
    private fun addRewardSpace(rewardType: Int) {
        val currentState = _state.value
        if (currentState !is EarnFreeSpaceState.Success) return

        val updatedRewards = (currentState.collectedRewards ?: emptyList()).toMutableList()
        // A reward already in the list is not added again and the state is not republished, but
        // the remote call below is still made; for example, [3] with 5 becomes [3, 5], while [3]
        // with 3 stays [3].
        if (!updatedRewards.contains(rewardType)) {
            updatedRewards.add(rewardType)
            _state.value = currentState.copy(
                collectedRewards = updatedRewards
            )
        }

        viewModelScope.launch {
            try {
                // Success is only logged. Neither cachedData nor the disk cache changes here, so
                // the server's list reaches them on the next refresh.
                addRewardsUseCase(rewardType).collect { result ->
                    when (result) {
                        is RequestState.Success -> {
                            Timber.d("Reward added successfully: ${result.data}")
                        }
                        is RequestState.Error -> {
                            Timber.e("Error adding reward: ${result.message}")
                            // Revert UI changes on error
                            _state.value = currentState
                        }
                        is RequestState.Loading, RequestState.Idle -> {
                        }
                    }
                }
            } catch (e: Exception) {
                Timber.e(e, "Error adding reward space: ${e.message}")
                // A thrown exception rolls back the same way as an Error result.
                _state.value = currentState
            }
        }
    }

    /**
     * Only a restored connection acts. Error always retries, Initial fetches only when nothing is
     * cached, and Success, Loading and a lost connection are ignored.
     */
    private fun handleConnectivityChange(isConnected: Boolean) {
        if (isConnected) {
            val currentState = _state.value
            if (currentState is EarnFreeSpaceState.Error) {
                Timber.d("Network restored, retrying data fetch from error state")
                viewModelScope.launch {
                    // The fetch starts one second after the reconnect, and this path does not
                    // check isBackgroundRefreshing.
                    delay(1000)
                    refreshDataInBackground()
                }
            } else if (currentState is EarnFreeSpaceState.Initial && cachedData == null) {
                Timber.d("Network restored, attempting initial data fetch")
                viewModelScope.launch {
                    delay(1000)
                    refreshDataInBackground()
                }
            }
        }
    }
}
