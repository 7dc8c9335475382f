package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.SyncEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import kotlinx.coroutines.Job
import kotlinx.coroutines.flow.FlowCollector
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Maps sync events from the event bus onto the view model's state flows. While the job tracker is
 * active, only a StateChanged to NETWORK_LOST gets through; every other event is dropped.
 */
internal class SyncEventCollector<T>(private val viewModel: HomeTabViewModel) : FlowCollector<SyncEvent> {
    private var errorResetJob: Job? = null
    override suspend fun emit(event: SyncEvent) {

                Timber.d("NETWORK_DEBUG: HomeTabViewModel received sync event: $event, isJobActive=${viewModel._isJobActive.value}")
                
                // While the job tracker is active, sync events are ignored
                if (viewModel._isJobActive.value) {
                    // Allow NETWORK_LOST events through even when job tracker is active
                    if (event is SyncEvent.StateChanged && event.state == SyncState.NETWORK_LOST) {
                        Timber.d("NETWORK_DEBUG: Allowing NETWORK_LOST event even though job tracker is active")
                        // Continue processing this event
                    } else {
                        Timber.d("NETWORK_DEBUG: IGNORING sync event because job tracker is active")
                        return
                    }
                }

                // Each branch updates the sync status before touching errors or the scanning
                // label, so readers of _syncStatus see the new state first.
                when (event) {
                    is SyncEvent.StateChanged -> {
                        Timber.d("NETWORK_DEBUG: Sync state changed to: ${event.state}")

                        // A newer state supersedes any pending reset from an earlier ERROR
                        errorResetJob?.cancel()
                        errorResetJob = null

                        // Always update sync status for any state change
                        viewModel.updateSyncStatus(event.state, "EventBus")
                        Timber.d("NETWORK_DEBUG: After updateSyncStatus, _syncStatus.value=${viewModel._syncStatus.value}")

                        // When sync becomes active, clear upload error
                        if (event.state == SyncState.SYNCING) {
                            // Only clear error if it's not a validation error
                            val currentError = viewModel._uploadError.value
                            if (currentError != null && viewModel.isValidationError(currentError)) {
                                Timber.d("HomeTabViewModel: Preserving validation error during sync: ${currentError.message}")
                                // Don't clear validation errors as sync starts
                            } else {
                                viewModel._uploadError.value = null
                                Timber.d("HomeTabViewModel: Cleared upload error as sync started")
                            }
                        }

                        // Clear error on any state change, but preserve validation errors
                        val currentError = viewModel._uploadError.value
                        // This runs for every StateChanged, including SYNCING after the block
                        // above and ERROR itself. Only validation errors survive a state change;
                        // any other upload error is cleared.
                        if (currentError != null && viewModel.isValidationError(currentError)) {
                            Timber.d("HomeTabViewModel: Preserving validation error on sync state change to ${event.state}: ${currentError.message}")
                            // Don't clear validation errors
                        } else {
                            viewModel._uploadError.value = null
                            Timber.d("HomeTabViewModel: Cleared upload error on sync state change to ${event.state}")
                        }

                        // Handle state-specific cleanup with delay for some states
                        when (event.state) {
                            SyncState.COMPLETED -> {
                                // Launched so emit returns at once and the next event can be
                                // collected while handleSyncCompleted runs.
                                viewModel.viewModelScope.launch {
                                    viewModel.transitionSyncCompletedToIdle()
                                }
                            }

                            SyncState.ERROR -> {
                                // For error state, delay transition to IDLE to allow error display
                                errorResetJob = viewModel.viewModelScope.launch {
                                    // Each ERROR event starts its own five-second reset; any later
                                    // state change cancels it.
                                    resetAfterSyncError(viewModel)
                                }
                            }

                            SyncState.NETWORK_LOST -> {
                                // For network lost state, stay in this state until network reconnects
                                Timber.w("HomeTabViewModel: Network connection lost during sync - waiting for reconnection")

                                // Start monitoring for network reconnection
                                viewModel.viewModelScope.launch {
                                    // Polls until the network is back, for as long as
                                    // viewModelScope lives.
                                    resetAfterNetworkLost(viewModel)
                                }
                            }

                            else -> {
                                // No additional handling needed for other states
                            }
                        }

                        // Clear scanning status when sync completes, fails or loses the network
                        if ((event.state == SyncState.COMPLETED ||
                                    event.state == SyncState.ERROR ||
                                    event.state == SyncState.NETWORK_LOST) &&
                            viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)
                        ) {
                            Timber.d("HomeTabViewModel: Clearing scanning status due to sync state change")
                            // Cleared only when the label mentions scanning; a file name being
                            // uploaded is left as is.
                            viewModel._currentUploadingFile.value = ""
                        }
                    }

                    is SyncEvent.Error -> {
                        // This path sets ERROR but schedules no timed return to IDLE. It also
                        // clears the upload error unconditionally, validation errors included.
                        Timber.e(event.exception, "Sync error: ${event.message}")

                        // Update sync status first
                        viewModel.updateSyncStatus(SyncState.ERROR, "EventBus-Error")

                        // Clear any error
                        viewModel._uploadError.value = null

                        Timber.d("HomeTabViewModel: Cleared upload error on sync error")

                        // Handle scanning status
                        if (viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)) {
                            Timber.d("HomeTabViewModel: Clearing scanning status due to sync error")
                            viewModel._currentUploadingFile.value = ""
                        }
                    }

                    is SyncEvent.Completed -> {
                        Timber.d("Sync completed: ${event.totalSynced} files in ${event.durationMillis}ms")

                        // Update sync status
                        viewModel.updateSyncStatus(SyncState.COMPLETED, "EventBus-Completed")

                        // Restore validation error checking after sync completes
                        viewModel.viewModelScope.launch {
                            // Re-runs the backup checks rather than keeping the old error, so a
                            // condition fixed during sync no longer shows.
                            restoreValidationError(viewModel)
                        }

                        // Clear scanning status
                        if (viewModel._currentUploadingFile.value.contains("Scanning", ignoreCase = true)) {
                            Timber.d("HomeTabViewModel: Clearing scanning status due to sync completion")
                            viewModel._currentUploadingFile.value = ""
                        }

                        // Check if service is still running after completion
                        viewModel.viewModelScope.launch {
                            // A separate coroutine, so its one-second wait does not hold up
                            // restoreValidationError.
                            checkServiceAfterSync(viewModel)
                        }
                    }

                    else -> {
                        // Other event types are only logged and leave all state untouched.
                        Timber.d("HomeTabViewModel: Other sync event: $event")
                    }
        }
    }
}
