package com.obrono.gcloudbackup.presentation.home.viewmodel

import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.os.BatteryManager
import android.os.Build
import androidx.annotation.RequiresApi
import androidx.lifecycle.ViewModel
import androidx.lifecycle.viewModelScope
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.domain.model.SyncState
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.tracker.BackupJobState
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.util.BackupEventBus
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.util.NetworkConnectivityManager
import dagger.hilt.android.lifecycle.HiltViewModel
import dagger.hilt.android.qualifiers.ApplicationContext
import java.io.File
import java.util.Calendar
import javax.inject.Inject
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.launch
import timber.log.Timber

@HiltViewModel
@RequiresApi(Build.VERSION_CODES.N)
internal class HomeTabViewModel @Inject constructor(
    @param:ApplicationContext internal val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val backupServiceManager: BackupServiceManager,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val eventBus: BackupEventBus,
    private val jobTracker: BackupJobTracker,
) : ViewModel() {

    // Track which operation was interrupted by network loss
    private var wasOperationInterruptedByNetwork = false
    private var interruptedOperationType: String? = null // "upload", "sync", or null
    private val _isUploading = MutableStateFlow(false)
    private val _syncStatus = MutableStateFlow(SyncState.IDLE)

    // Thread safety for temporary share files collection
    private val temporaryShareFiles = mutableSetOf<File>()

    /**
     * Delete the files in the cache directory and forget the tracked share files
     */
    fun cleanupTemporaryFiles() {
        viewModelScope.launch(Dispatchers.IO) {
            try {
                // externalCacheDir is null when external storage is unavailable, so the internal
                // cache is used instead.
                val cacheDir = context.externalCacheDir ?: context.cacheDir
                // listFiles returns null on an I/O error, which is handled the same as an empty
                // directory.
                val files = cacheDir.listFiles()
                if (files != null && files.isNotEmpty()) {
                    var deletedCount = 0
                    var failedCount = 0
                    // Every regular file directly in the cache directory is deleted, tracked or
                    // not. Subdirectories are skipped.
                    for (file in files) {
                        try {
                            if (file.exists() && file.isFile) {
                                if (file.delete()) {
                                    deletedCount++
                                    Timber.d("Cleaned up temp cache file: ${file.name}")
                                } else {
                                    failedCount++
                                    Timber.w("Failed to delete temp cache file: ${file.name}")
                                }
                            }
                        } catch (e: Exception) {
                            // A failure on one file is counted and the loop continues with the
                            // rest.
                            failedCount++
                            Timber.e(e, "Error cleaning up temp file: ${file.name}")
                        }
                    }
                    Timber.d("Temp cache cleanup completed: $deletedCount deleted, $failedCount failed")
                } else {
                    Timber.d("No temp cache files to clean up")
                }
                // The set is cleared on the IO dispatcher, so access is guarded by its own lock.
                // It is cleared even when some deletions failed.
                synchronized(temporaryShareFiles) {
                    temporaryShareFiles.clear()
                }
            } catch (e: Exception) {
                Timber.e(e, "Error during temp cache cleanup: ${e.message}")
            }
        }
    }

    /**
     * Decide from the last sync time and the backup preferences whether an automatic sync is due
     */
    private suspend fun determineAutoSyncNeed(): Boolean {
        // A running backup always blocks an automatic sync, so none of the time checks below apply
        // while one is active.
        if (backupServiceManager.isAnyBackupRunning()) {
            return false
        }
        // The default of 0 makes the elapsed time the whole epoch in milliseconds, so a device
        // that has never synced counts as overdue.
        val lastSyncTimestamp = getPreferenceUseCase("last_sync_timestamp", 0L).first()
        val timeSinceLastSync = System.currentTimeMillis() - lastSyncTimestamp
        // Under 5 minutes (300000 ms) since the last sync never triggers a sync, whatever the
        // preferences.
        if (timeSinceLastSync < 300000L) {
            return false
        }
        val smartBackupEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
        // With smart backup on, the minimum gap grows to 15 minutes (900000 ms).
        if (smartBackupEnabled && timeSinceLastSync < 900000L) {
            return false
        }
        val scheduledBackupEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
        if (!scheduledBackupEnabled) {
            // Without a schedule, a sync is due only after more than one hour (3600000 ms).
            return timeSinceLastSync > 3600000L
        }
        val scheduledHour = getPreferenceUseCase("scheduled_backup_hour", 9).first()
        val scheduledMinute = getPreferenceUseCase("scheduled_backup_minute", 0).first()
        val now = Calendar.getInstance()
        // The scheduled time is set on today's date, so once today's slot has passed, the
        // difference below is negative and the next window is not checked.
        val scheduledTime = Calendar.getInstance()
        scheduledTime.set(Calendar.HOUR_OF_DAY, scheduledHour)
        scheduledTime.set(Calendar.MINUTE, scheduledMinute)
        scheduledTime.set(Calendar.SECOND, 0)
        // Example: scheduled 09:00, now 08:57 gives 180000 ms, inside the 5-minute window, so the
        // auto sync is skipped.
        val timeUntilScheduled = scheduledTime.timeInMillis - now.timeInMillis
        // A scheduled backup is about to start
        if (timeUntilScheduled in 0L..300000L) {
            return false
        }
        // With a schedule outside that window, more than 30 minutes (1800000 ms) since the last
        // sync is enough.
        if (timeSinceLastSync > 1800000L) {
            return true
        }
        return timeSinceLastSync > 3600000L
    }

    private fun observeBackupEvents() {
        viewModelScope.launch {
            eventBus.events.collect { event ->
                when (event) {
                    is BackupEvent.BackupStarted -> {
                        Timber.d("${event.source} Event: Backup started for: ${event.folderPath}")
                        updateSyncStatus(SyncState.SYNCING, "sync_event")
                    }

                    is BackupEvent.BackupCompleted -> {
                        Timber.d("${event.source} Event: Backup completed for: ${event.folderPath}, files uploaded: ${event.filesUploaded}")
                        _isUploading.value = false
                        updateSyncStatus(SyncState.SYNCED, "sync_event")
                    }

                    is BackupEvent.BackupFailed -> {
                        Timber.d("${event.source} Event: Backup failed for: ${event.folderPath}, error: ${event.error}")
                        _isUploading.value = false
                        updateSyncStatus(SyncState.ERROR, "sync_event")
                    }

                    is BackupEvent.BackupProgress -> {
                        // Progress events are only logged and never change the sync or upload
                        // state.
                        Timber.d("Event: Backup progress ${event.progress}%: ${event.message}")
                    }
                }
            }
        }
    }

    /**
     * Monitor current job state to keep UI in sync with background work
     */
    private fun observeJobState() {
        viewModelScope.launch {
            jobTracker.currentJob.collect { job ->
                Timber.d("üìä Job state changed: ${job?.type?.value ?: "none"} (${job?.state?.value ?: "none"})")

                // A null job is treated as not running.
                val isRunning = job?.state == BackupJobState.RUNNING
                if (isRunning) {
                    // Align sync status with job state
                    updateSyncStatus(SyncState.SYNCING, "JobState")
                    _isUploading.value = true
                    Timber.d("‚úÖ Backup running in background")
                } else {
                    // If not running, make sure UI doesn't stay stuck in loading state
                    if (_syncStatus.value == SyncState.SYNCING) {
                        updateSyncStatus(SyncState.SYNCED, "JobState")
                    }
                    _isUploading.value = false
                }
            }
        }
    }

    /**
     * Monitor backup constraints to show why backups might be delayed
     */
    private fun monitorConstraintSatisfaction() {
        viewModelScope.launch {
            // Combine network state with the backup preferences
            combine(
                networkConnectivityManager.isConnected,
                flow {
                    // The preferences are read once when this flow is collected, so later
                    // combinations repeat those first values and change only with connectivity.
                    emit(
                        getPreferenceUseCase("wifi_only", false).first() to
                            getPreferenceUseCase("charging_only", false).first()
                    )
                }
            ) { isConnected, (wifiOnly, chargingOnly) ->
                Triple(isConnected, wifiOnly, chargingOnly)
            }.collect { (isConnected, wifiOnly, chargingOnly) ->
                val hasPendingBackups = backupServiceManager.isAnyBackupRunning() || 
                                       hasPendingUpdatedFiles.first()
                
                // With nothing running or pending, the constraint info is cleared rather than left
                // showing a stale reason.
                if (!hasPendingBackups) {
                    updateConstraintInfo(null)
                    return@collect
                }
                
                // The checks run in this order, so only the first unmet constraint is shown:
                // internet, then Wi-Fi, then charging.
                val info = when {
                    !isConnected -> {
                        ConstraintInfo("Waiting for internet connection", isWaitingForConstraints = true)
                    }
                    wifiOnly && !networkConnectivityManager.isWifiConnected() -> {
                        ConstraintInfo("Waiting for Wi-Fi connection", isWaitingForConstraints = true)
                    }
                    chargingOnly && !isDeviceCharging() -> {
                        ConstraintInfo("Waiting for device to charge", isWaitingForConstraints = true)
                    }
                    else -> {
                        ConstraintInfo("Constraints satisfied - backup will start soon", isWaitingForConstraints = false)
                    }
                }
                
                updateConstraintInfo(info)
            }
        }
    }

    /**
     * Check if device is currently charging
     */
    private fun isDeviceCharging(): Boolean {
        return try {
            // Passing a null receiver returns the sticky battery intent without registering
            // anything.
            val batteryStatus: Intent? = IntentFilter(Intent.ACTION_BATTERY_CHANGED).let { ifilter ->
                context.registerReceiver(null, ifilter)
            }
            if (batteryStatus != null) {
                val status: Int = batteryStatus.getIntExtra(BatteryManager.EXTRA_STATUS, -1)
                // A full battery counts as charging. A missing status extra reads as -1 and counts
                // as not charging.
                status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL
            } else {
                false
            }
        } catch (e: Exception) {
            Timber.e(e, "Error checking charging status")
            false
        }
    }

    /**
     * Observe network connectivity changes
     */
    private fun observeNetworkConnectivity() {
        viewModelScope.launch {
            networkConnectivityManager.isConnected.collect { isConnected ->
                Timber.d("NETWORK: Network connectivity changed: $isConnected")
                
                if (!isConnected) {
                    Timber.d("NETWORK: Network lost - checking for interrupted operations")
                    handleNetworkLost()
                } else {
                    Timber.d("NETWORK: Network restored - ready to resume operations")
                }
            }
        }
    }

    /**
     * Handle network loss and mark any running operations as interrupted
     */
    private fun handleNetworkLost() {
        Timber.d("NETWORK_DEBUG: Network lost - checking current operations")

        // Check if sync is running - only if sync was actually running
        if (_syncStatus.value == SyncState.SYNCING) {
            wasOperationInterruptedByNetwork = true
            interruptedOperationType = "sync"
            updateSyncStatus(SyncState.NETWORK_LOST, "NetworkMonitor")
            Timber.d("NETWORK_DEBUG: Marked sync as interrupted by network loss")
        }

        // Check if upload is running - only if upload was actually running
        if (_isUploading.value) {
            wasOperationInterruptedByNetwork = true
            interruptedOperationType = "upload"
            Timber.d("NETWORK_DEBUG: Marked upload as interrupted by network loss")
        }
    }
}
