/*
 * After a sync error, holds the ERROR state for five seconds, then sets the sync status to IDLE
 * and resets the upload state. If the calling job is cancelled during the delay, for example by a
 * later sync state change, nothing is reset. Validation errors are kept through the reset; any
 * other upload error is cleared.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import kotlinx.coroutines.delay
import timber.log.Timber

internal suspend fun resetAfterSyncError(viewModel: HomeTabViewModel) {
    // Keep the error state visible for a while before returning to IDLE
    delay(5000) // 5 seconds for error display

    Timber.d("HomeTabViewModel: Transitioning from ERROR to IDLE")
    viewModel.updateSyncStatus(SyncState.IDLE, "EventBus-Delayed")
    val currentError = viewModel._uploadError.value
    if (currentError != null && viewModel.isValidationError(currentError)) {
        Timber.d("HomeTabViewModel: Preserving validation error when transitioning to idle: ${currentError.message}")
        // Don't clear validation errors when transitioning to idle
    } else {
        viewModel._uploadError.value = null
        Timber.d("HomeTabViewModel: Cleared upload error when transitioning to idle")
    }
    // Resets the success, completed-display and uploading flags and sets the upload status to
    // COMPLETED, whatever kind of error was shown.
    viewModel._isInSuccessfulState.value = false
    viewModel._uploadStatus.value = UploadStatus.COMPLETED
    viewModel._showUploadCompleted.value = false
    viewModel._isUploading.value = false

    Timber.d("HomeTabViewModel: Cleared upload error and reset successful state when transitioning to idle")
}
