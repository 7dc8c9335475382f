package com.obrono.gcloudbackup.presentation.data_selection.viewmodel

import android.content.Context
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import androidx.work.WorkManager
import com.obrono.gcloudbackup.util.BackupServiceManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import kotlinx.coroutines.delay
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
class DataSelectionViewModel @Inject constructor(
    @ApplicationContext private val context: Context,
    private val dataSelectionManager: DataSelectionManager,
    private val getDeviceSizeUseCase: GetDeviceSizeUseCase,
    private val backupServiceManager: BackupServiceManager,
) : ViewModel() {

    /**
     * Notifies the BackupService that data selection has changed.
     * If both backup and sync are running, does nothing.
     * If an active backup is found, it is stopped and a new chained backup flow is started.
     * If only sync is running, lets it finish naturally.
     * Otherwise, starts a complete chained backup flow.
     */
    private fun notifyBackupServiceOfDataSelectionChange() {
        // Runs in viewModelScope, so clearing the ViewModel cancels the work, including any
        // pending delay.
        viewModelScope.launch {
            try {
                // Log current status for debugging
                val status = backupServiceManager.getDetailedStatus()
                Timber.d("DataSelectionViewModel: Current status:\n$status")

                // The three flags come from separate calls, so they can disagree if state changes
                // between them.
                val isSyncRunning = backupServiceManager.isSyncRunning()
                val isBackupRunning = backupServiceManager.isBackupActive()
                val isAnyBackupRunning = backupServiceManager.isAnyBackupRunning()

                Timber.d("DataSelectionViewModel: State check - AnyBackup: $isAnyBackupRunning, SyncRunning: $isSyncRunning, BackupService: $isBackupRunning")

                // Handle different scenarios based on current state
                when {
                    // Order matters: the first true branch wins. This pair must come before the
                    // isBackupRunning and isSyncRunning branches.
                    isAnyBackupRunning && isSyncRunning -> {
                        Timber.d("DataSelectionViewModel: Backup and sync both running - skipping")
                    }
                    
                    // The work is cancelled by tag, not by stopping the service, and the flow is
                    // then rebuilt from scratch.
                    isAnyBackupRunning && !isSyncRunning -> {
                        // Scenario: backup is running but sync is not running (inconsistent state)
                        Timber.d("DataSelectionViewModel: Inconsistent state detected - backup running but sync not running")
                        Timber.d("DataSelectionViewModel: Forcing cleanup and restart")

                        // Cancel all chained backup work
                        WorkManager.getInstance(context).cancelAllWorkByTag("chained_backup")
                        // WorkManager cancellation is asynchronous. This fixed pause gives tagged
                        // work time to wind down before new work is queued under the same tag. It
                        // does not confirm the work has stopped.
                        delay(1000) // Allow cleanup to complete

                        // Now start fresh with the new data selection
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )
                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Restarted backup flow after cleanup")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to restart backup flow after cleanup")
                        }
                    }
                    
                    // Reached only when isAnyBackupRunning is false.
                    isBackupRunning -> {
                        // Scenario 1: Backup is running - stop it and restart with new data selection
                        Timber.d("DataSelectionViewModel: Backup is active - forcing stop and restart")
                        backupServiceManager.stopBackupService(
                            context,
                            "DataSelectionChange-BackupServiceActive"
                        )

                        // Wait for backup to fully stop with retry logic
                        var waitAttempts = 0
                        // Up to 10 checks at 500 ms apart gives about 5 s. A second stop and 1 s
                        // wait follow, so about 6 s at most before giving up.
                        val maxWaitAttempts = 10
                        var stillRunning = backupServiceManager.isBackupActive()
                        
                        while (stillRunning && waitAttempts < maxWaitAttempts) {
                            kotlinx.coroutines.delay(500) // Wait 500ms between checks
                            waitAttempts++
                            Timber.d("DataSelectionViewModel: Waiting for backup to stop... attempt $waitAttempts/$maxWaitAttempts")
                            stillRunning = backupServiceManager.isBackupActive()
                        }
                        
                        // The stop is repeated only once, with a different reason string.
                        if (stillRunning) {
                            Timber.w("DataSelectionViewModel: Backup didn't stop in time, forcing stop")
                            backupServiceManager.stopBackupService(
                                context,
                                "DataSelectionChange-Force"
                            )
                            // Wait a bit more after force stop
                            kotlinx.coroutines.delay(1000)
                            stillRunning = backupServiceManager.isBackupActive()
                        }
                        
                        // Leaves without starting a new flow, so the old selection stays in
                        // effect.
                        if (stillRunning) {
                            Timber.e("DataSelectionViewModel: Backup still active after force stop - cannot proceed")
                            return@launch
                        }

                        // Now start new backup flow with updated data selection
                        Timber.d("DataSelectionViewModel: Backup stopped, starting new backup flow")
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )
                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Started new backup flow after stopping backup")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to start new backup flow")
                        }
                    }
                    
                    // Reached only when no backup is detected. No new flow is started for the
                    // changed selection here.
                    isSyncRunning -> {
                        // Scenario 2: Only sync is running - let it finish naturally
                        Timber.d("DataSelectionViewModel: Sync running - letting sync finish naturally")
                        // Don't stop sync, just log for debugging
                        return@launch
                    }
                    
                    else -> {
                        // Scenario 3: No backup or sync running - start complete backup flow
                        Timber.d("DataSelectionViewModel: No operations running - starting complete backup flow")
                        val success = backupServiceManager.executeChainedBackup(
                            context,
                            "user",
                            "DataSelectionViewModel",
                            true
                        )

                        if (success) {
                            Timber.d("DataSelectionViewModel: ✅ Complete backup flow started successfully")
                        } else {
                            Timber.d("DataSelectionViewModel: ❌ Failed to start complete backup flow")
                        }
                    }
                }
            } catch (e: Exception) {
                // Catching Exception also catches a CancellationException thrown by delay when the
                // scope is cleared. That case is logged here instead of being rethrown.
                Timber.e(
                    e,
                    "DataSelectionViewModel: Error notifying backup service of data selection change"
                )
            }
        }
    }
}
