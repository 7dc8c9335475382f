/*
 * After a 100 ms pause, sets sync status to IDLE and returns the upload display to idle. It clears
 * any upload error that isValidationError rejects and ends loading when no photo groups exist.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus

import kotlinx.coroutines.delay

import timber.log.Timber

/**
 * Transition sync status from COMPLETED to IDLE after a short delay
 */
internal suspend fun HomeTabViewModel.transitionSyncCompletedToIdle() {
    // This suspends the caller, so nothing changes until 100 ms have passed.
    delay(100L)
    Timber.d("HomeTabViewModel: Transitioning from COMPLETED to IDLE")
    updateSyncStatus(SyncState.IDLE, "EventBus-Delayed")
    // Preserve validation errors even when transitioning to idle
    _uploadError.value?.let { error ->
        if (!isValidationError(error)) {
            // Non-validation errors are dropped, while a validation error stays visible after sync
            // ends.
            _uploadError.value = null
            Timber.d("HomeTabViewModel: Cleared upload error when transitioning to idle")
        } else {
            Timber.d("HomeTabViewModel: Preserving validation error when transitioning to idle: ${error.message}")
        }
    } ?: run {
        _uploadError.value = null
        Timber.d("HomeTabViewModel: Cleared upload error when transitioning to idle")
    }
    _isInSuccessfulState.value = false
    // Loading is turned off only if it is still on and the list is empty, so the empty state can
    // show.
    if (_photoGroups.value.isEmpty() && _isLoading.value) {
        _isLoading.value = false
        Timber.tag("DATABASE_LOAD_TAG")
            .d("Sync completed with no data, setting isLoading=false to show empty state")
    }
    // COMPLETED with isUploading false and no summary is the idle state, the same one
    // ServiceStopped sets.
    _uploadStatus.value = UploadStatus.COMPLETED
    _showUploadCompleted.value = false
    _isUploading.value = false
    Timber.d("HomeTabViewModel: Cleared upload error and reset successful state when transitioning to idle")
}
