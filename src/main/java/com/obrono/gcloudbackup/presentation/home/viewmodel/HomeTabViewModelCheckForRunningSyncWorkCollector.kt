/*
 * Maps each WorkManager snapshot of sync work onto the view model's sync status, which it only
 * ever moves between IDLE and SYNCING through updateSyncStatus, tagging each change with a source
 * string. A RUNNING entry is checked first, then an ENQUEUED one, which counts only while the
 * network manager reports a connection. Only when neither exists can a CANCELLED or FAILED entry,
 * or an empty list, bring a SYNCING status back to IDLE. Any other current status is left alone in
 * every branch.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel

import androidx.work.WorkInfo
import com.obrono.gcloudbackup.domain.model.SyncState
import kotlinx.coroutines.flow.FlowCollector
import timber.log.Timber

/**
 * Check if sync work is currently running and update sync state accordingly
 */
class HomeTabViewModelCheckForRunningSyncWorkCollector (private val viewModel: HomeTabViewModel) : FlowCollector<List<WorkInfo>> {
    /**
     * Each call looks only at the list it is given and the current status, and keeps no memory of
     * earlier lists.
     */
    override suspend fun emit(workInfos: List<WorkInfo>) {
        Timber.d("HomeTabViewModel: WorkManager update - ${workInfos.size} work(s) found")

        // Only the first match of each state is used, and because the when below tests it first,
        // one RUNNING entry outweighs any ENQUEUED, CANCELLED or FAILED entries.
        val runningSyncWork = workInfos.firstOrNull { it.state == WorkInfo.State.RUNNING }
        val enqueuedSyncWork = workInfos.firstOrNull { it.state == WorkInfo.State.ENQUEUED }
        
        when {
            runningSyncWork != null -> {
                Timber.d("HomeTabViewModel: Found RUNNING sync work - ID: ${runningSyncWork.id}")
                // Running work means sync is active, so show syncing state
                // ONLY update to SYNCING if currently IDLE - don't overwrite other active states
                if (viewModel._syncStatus.value == SyncState.IDLE) {
                    Timber.e("DEBUG: SETTING SYNC STATE TO SYNCING! Source: WorkManager-Running")
                    viewModel.updateSyncStatus(SyncState.SYNCING, "WorkManager-Running")
                } else {
                    Timber.d("DEBUG: Not setting SYNCING from RUNNING work - already in state: ${viewModel._syncStatus.value}")
                }
            }
            enqueuedSyncWork != null -> {
                Timber.d("HomeTabViewModel: Found ENQUEUED sync work - ID: ${enqueuedSyncWork.id}")
                // Connectivity is read once per emission, so ENQUEUED work seen while offline
                // leaves the status as it is until a later list arrives.
                val hasNetwork = viewModel.networkConnectivityManager.isCurrentlyConnected()
                Timber.d("DEBUG: Network check result: hasNetwork=$hasNetwork, currentSyncStatus=${viewModel._syncStatus.value}")

                if (hasNetwork) {
                    // ENQUEUED work with network: show sync state
                    // ONLY update to SYNCING if currently IDLE - don't overwrite other active states
                    if (viewModel._syncStatus.value == SyncState.IDLE) {
                        Timber.e("DEBUG: SETTING SYNC STATE TO SYNCING! Source: WorkManager-Enqueued, hasNetwork=true")
                        viewModel.updateSyncStatus(SyncState.SYNCING, "WorkManager-Enqueued")
                    } else {
                        Timber.d("DEBUG: Not setting SYNCING - already in state: ${viewModel._syncStatus.value}")
                    }
                } else {
                    Timber.d("HomeTabViewModel: ENQUEUED sync work found but no network - not showing sync state")
                    Timber.d("DEBUG: Network is false, NOT setting sync state. Current state: ${viewModel._syncStatus.value}")
                }
            }
            else -> {
                // SYNC_STATE_FIX: Leave SYNCING state when the sync work was cancelled, failed or is gone
                val cancelledWork = workInfos.firstOrNull { it.state == WorkInfo.State.CANCELLED }
                val failedWork = workInfos.firstOrNull { it.state == WorkInfo.State.FAILED }

                // Only a SYNCING status is rolled back. CANCELLED is tested before FAILED, so a
                // list holding both logs the cancelled ID.
                if (viewModel._syncStatus.value == SyncState.SYNCING) {
                    if (cancelledWork != null) {
                        Timber.d("SYNC_STATE_FIX: Found CANCELLED sync work - ID: ${cancelledWork.id}. Transitioning to IDLE.")
                        viewModel.updateSyncStatus(SyncState.IDLE, "WorkManager-Cancelled")
                    } else if (failedWork != null) {
                        Timber.d("SYNC_STATE_FIX: Found FAILED sync work - ID: ${failedWork.id}. Transitioning to IDLE.")
                        viewModel.updateSyncStatus(SyncState.IDLE, "WorkManager-Failed")
                    } else if (workInfos.isEmpty()) {
                        Timber.d("SYNC_STATE_FIX: No sync work found at all. Transitioning to IDLE.")
                        viewModel.updateSyncStatus(SyncState.IDLE, "WorkManager-NoWork")
                    } else {
                        // Reaching here means the list holds only SUCCEEDED or BLOCKED entries,
                        // and SYNCING is kept.
                        Timber.d("SYNC_STATE_FIX: No running work, states: ${workInfos.map { it.state }}. Waiting for event bus.")
                    }
                } else {
                    Timber.d("SYNC_STATE_FIX: Else branch hit - currentState: ${viewModel._syncStatus.value}, workStates: ${workInfos.map { it.state }}")
                }
            }
        }
        
        // Every entry is logged after the decision, including entries that had no effect on it.
        for (workInfo in workInfos) {
            Timber.d("HomeTabViewModel: WorkInfo - ID: ${workInfo.id}, State: ${workInfo.state}, Tags: ${workInfo.tags}")
        }
    }

}
