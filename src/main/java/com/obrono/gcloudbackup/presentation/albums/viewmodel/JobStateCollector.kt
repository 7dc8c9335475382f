/*
 * Mirrors the backup job tracker's state into the albums view model's sync state, job-active flag
 * and UI state. An active job in an initial or final sync phase marks syncing and may switch an
 * Empty or Loading screen to WaitingForSync. A completed status, or a null state after an active
 * job, resets to idle and reloads albums if the screen still shows WaitingForSync, Loading or
 * Empty. The job-active flag carries over between emissions and lets a null state tell a job that
 * just ended from no job at all.
 */
package com.obrono.gcloudbackup.presentation.albums.viewmodel

import com.obrono.gcloudbackup.presentation.albums.model.AlbumsUiState
import com.obrono.gcloudbackup.tracker.BackupJobTracker

import kotlinx.coroutines.flow.FlowCollector

import timber.log.Timber

internal class JobStateCollector(private val viewModel: AlbumsViewModel) : FlowCollector<BackupJobTracker.JobState?> {
    override suspend fun emit(state: BackupJobTracker.JobState?) {
        Timber.tag("AlbumsViewModel").d("JobTracker state changed: ${state?.phase} / ${state?.status}")
        if (state != null && state.isActive) {
            viewModel._isJobActive.value = true
            // Only the two sync phases set SYNCING; another active phase keeps SYNCING if it is
            // already set and otherwise gives IDLE, so FINAL_SYNC gives SYNCING, while an
            // unrelated phase seen at IDLE stays IDLE.
            val newSyncState = when (state.phase) {
                com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.INITIAL_SYNC,
                com.obrono.gcloudbackup.tracker.BackupJobTracker.JobPhase.FINAL_SYNC -> {
                    Timber.tag("AlbumsViewModel").d("JobTracker indicates sync in progress: ${state.phase}")
                    com.obrono.gcloudbackup.domain.model.SyncState.SYNCING
                }

                else -> if (viewModel._syncState.value == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING) {
                    viewModel._syncState.value
                } else {
                    com.obrono.gcloudbackup.domain.model.SyncState.IDLE
                }
            }

            // Nothing is written when the state is unchanged, so repeated emissions of the same
            // phase have no effect.
            if (viewModel._syncState.value != newSyncState) {
                Timber.tag("AlbumsViewModel").d("JobTracker updating sync state: ${viewModel._syncState.value} -> $newSyncState")
                viewModel._syncState.value = newSyncState
                if (newSyncState == com.obrono.gcloudbackup.domain.model.SyncState.SYNCING) {
                    if (viewModel._uiState.value !is AlbumsUiState
                            .WaitingForSync) {
                        // Only an Empty or Loading screen is replaced; a Success list stays on
                        // screen during a sync.
                        if (viewModel._uiState.value is AlbumsUiState
                                .Empty || viewModel._uiState.value is AlbumsUiState.Loading) {
                            viewModel._uiState.value = AlbumsUiState
                                .WaitingForSync
                        }
                    }
                }
            }
        } else if (state?.status == com.obrono.gcloudbackup.tracker.BackupJobTracker.JobStatus.COMPLETED) {
            Timber.tag("AlbumsViewModel").d("JobTracker indicates sync completed, setting IDLE state")
            viewModel._syncState.value = com.obrono.gcloudbackup.domain.model.SyncState.IDLE
            viewModel._isJobActive.value = false
            if (viewModel._uiState.value is AlbumsUiState
                    .WaitingForSync || viewModel._uiState.value is AlbumsUiState.Loading || viewModel._uiState.value is AlbumsUiState
                    .Empty) {
                Timber.tag("AlbumsViewModel").d("Job completed - reloading albums (current state: ${viewModel._uiState.value})")
                // The current load job is cancelled before loadAlbums is called again.
                viewModel.albumsLoadJob?.cancel()
                viewModel.loadAlbums()
            } else {
                Timber.tag("AlbumsViewModel").d("Job completed - albums already loaded, sync state cleared to IDLE")
            }
        } else if (state == null) {
            // A null state after an active job is handled like COMPLETED: reset to IDLE and reload
            // if the screen has no albums shown.
            if (viewModel._isJobActive.value) {
                Timber.tag("AlbumsViewModel").d("Job completed (null) - previous job finished, setting IDLE state")
                viewModel._syncState.value = com.obrono.gcloudbackup.domain.model.SyncState.IDLE
                viewModel._isJobActive.value = false
                if (viewModel._uiState.value is AlbumsUiState
                        .WaitingForSync || viewModel._uiState.value is AlbumsUiState.Loading || viewModel._uiState.value is AlbumsUiState
                        .Empty) {
                    Timber.tag("AlbumsViewModel").d("Was showing WaitingForSync/Loading/Empty, reloading albums now")
                    viewModel.albumsLoadJob?.cancel()
                    viewModel.loadAlbums()
                }
            } else {
                // With no job seen before, only the sync state is forced to IDLE and the UI state
                // is left as it is.
                viewModel._isJobActive.value = false
                if (viewModel._syncState.value != com.obrono.gcloudbackup.domain.model.SyncState.IDLE) {
                    Timber.tag("AlbumsViewModel").d("No active job, ensuring IDLE state")
                    viewModel._syncState.value = com.obrono.gcloudbackup.domain.model.SyncState.IDLE
                }
            }
        }
    }
}
