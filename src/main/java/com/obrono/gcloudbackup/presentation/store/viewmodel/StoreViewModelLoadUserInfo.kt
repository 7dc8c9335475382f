/*
 * Fetches all user info through getUserInfoUseCase and writes the result into the UI state. The
 * fromCache flag decides both whether a loading indicator appears and whether a failure is shown
 * as an error.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel

import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.data.repository.UserInfoType
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import kotlinx.coroutines.flow.update
import timber.log.Timber

/**
 * The indicator shows unless fromCache is true and cached data already exists.
 */
internal suspend fun StoreViewModel.loadUserInfo(fromCache: Boolean) {
    // Only show loading if we don't have cached data or this is a focused load.
    if (!fromCache || !_uiState.value.hasCachedData) {
        _uiState.update {
            it.copy(
                isLoadingUserInfo = true,
                error = null
            )
        }
    }
    
    when (val userInfoState = getUserInfoUseCase(UserInfoType.ALL)) {
        is RequestState.Success -> {
            Timber.d("User info loaded successfully: ${userInfoState.data}")
            _uiState.update {
                it.copy(
                    isLoadingUserInfo = false,
                    userInfo = userInfoState.data
                )
            }
        }
        is RequestState.Error -> {
            Timber.e("Error loading user info: ${userInfoState.message}")
            _uiState.update { currentState ->
                // Only show error if we don't have any cached data to display
                if (fromCache && currentState.userInfo != null) {
                    Timber.d("Skipping error overlay - using cached user info")
                    currentState.copy(
                        isLoadingUserInfo = false
                    )
                } else {
                    currentState.copy(
                        isLoadingUserInfo = false,
                        error = userInfoState.errorInfo ?: ErrorInfo(
                            type = ErrorType.UNKNOWN_ERROR,
                            message = userInfoState.message
                        )
                    )
                }
            }
        }
        is RequestState.Loading -> {
            Timber.d("User info loading in progress")
        }

        RequestState.Idle -> {
            Timber.d("User info request is idle")
        }
    }
}
