/*
 * Fetches user info after a backup only for its side effects and logging; the result is neither
 * returned nor stored here, and failures are logged rather than thrown.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.application.RequestState

import timber.log.Timber

internal suspend fun HomeTabViewModel.refreshUserInfoAfterBackup() {
    try {
        Timber.d("HomeTabViewModel: Getting updated user info after backup completion")
        // Any state other than Success or Error is logged as still in progress.
        when (val userInfoResult = getUserInfoUseCase()) {
            is RequestState.Success -> Timber.d("HomeTabViewModel: User info updated successfully after backup completion")
            is RequestState.Error -> Timber.e("HomeTabViewModel: Failed to get user info after backup completion: ${userInfoResult.message}")
            else -> Timber.d("HomeTabViewModel: User info request in progress")
        }
    } catch (e: Exception) {
        Timber.e(e, "HomeTabViewModel: Exception getting user info after backup completion")
    }
}
