/*
 * Holds the post-backup steps: refreshing user and device data and clearing account errors, and a
 * delayed reset of the upload indicators back to idle.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.model.SyncState

import kotlinx.coroutines.delay

import timber.log.Timber

internal suspend fun HomeTabViewModel.refreshUserInfoAfterBackup() {
    try {
        Timber.d("HomeTabViewModel: Backup completed - refreshing user info and device status")
        // Both use cases are called only for their side effects; if either throws,
        // clearAccountErrorImmediate is skipped and the exception is only logged.
        getUserInfoUseCase()
        getCurrentDeviceUseCase()

        accountErrorManager.clearAccountErrorImmediate()

        Timber.d("HomeTabViewModel: User info and device status refreshed successfully")
    } catch (e: Exception) {
        Timber.e(e, "HomeTabViewModel: Failed to refresh user info after backup completion")
    }
}

internal suspend fun HomeTabViewModel.resetUploadState() {
    // The three-second wait keeps the completed state visible; if the calling coroutine is
    // cancelled during it, none of the fields below are reset.
    delay(3000L)
    _showUploadCompleted.value = false
    _syncStatus.value = SyncState.IDLE
    _currentUploadingFile.value = ""
    _isJobActive.value = false
}
