package com.obrono.gcloudbackup.presentation.home.viewmodel

import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.presentation.service.model.UploadStatus
import kotlinx.coroutines.delay
import timber.log.Timber

/**
 * Stays in NETWORK_LOST until the connectivity manager reports a connection. It then resets to
 * IDLE the same way as the error path.
 */
internal suspend fun resetAfterNetworkLost(viewModel: HomeTabViewModel) {
    // Wait for network to reconnect before transitioning to IDLE
    // This ensures we stay in NETWORK_LOST state until network is actually restored
    val networkCheckInterval = 2000L // Check every 2 seconds
    
    // The check comes before the first delay, so an already restored network resets at once.
    // Otherwise it is rechecked every 2000 ms.
    while (!viewModel.networkConnectivityManager.isCurrentlyConnected()) {
        Timber.d("HomeTabViewModel: Still waiting for network reconnection...")
        delay(networkCheckInterval)
    }
    
    // Network is back, transition to IDLE
    Timber.d("HomeTabViewModel: Network reconnected! Transitioning from NETWORK_LOST to IDLE")
    viewModel.updateSyncStatus(SyncState.IDLE, "EventBus-NetworkReconnected")
    
    val currentError = viewModel._uploadError.value
    if (currentError != null && viewModel.isValidationError(currentError)) {
        Timber.d("HomeTabViewModel: Preserving validation error when transitioning to idle: ${currentError.message}")
        // Don't clear validation errors when transitioning to idle
    } else {
        viewModel._uploadError.value = null
        Timber.d("HomeTabViewModel: Cleared upload error when transitioning to idle")
    }
    
    viewModel._isInSuccessfulState.value = false
    viewModel._uploadStatus.value = UploadStatus.COMPLETED
    viewModel._showUploadCompleted.value = false
    viewModel._isUploading.value = false

    Timber.d("HomeTabViewModel: Reset state after NETWORK_LOST - network reconnected")
}
