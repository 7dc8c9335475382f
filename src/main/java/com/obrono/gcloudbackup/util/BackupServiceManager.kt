package com.obrono.gcloudbackup.util

import android.content.Context
import android.content.Intent
import android.os.BatteryManager
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.data.local.entity.UserDeviceEntity
import com.obrono.gcloudbackup.domain.model.BackupEvent
import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.worker.BackupChainObserver
import com.obrono.gcloudbackup.worker.BackupWorker
import com.obrono.gcloudbackup.worker.SyncFilesWorker
import java.util.concurrent.TimeUnit
import java.util.concurrent.atomic.AtomicBoolean
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking
import timber.log.Timber

@Singleton
class BackupServiceManager @Inject constructor(
    private val hybridScheduler: HybridBackupScheduler,
    private val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getCurrentDeviceUseCase: GetCurrentDeviceUseCase,
    val jobTracker: com.obrono.gcloudbackup.tracker.BackupJobTracker,
    private val chainObserver: BackupChainObserver,
    private val networkConnectivityManager: NetworkConnectivityManager,
    private val backupEventBus: BackupEventBus
) {
    
    /**
     * This init block runs before the property initialisers declared below it. A synchronous call
     * back into this manager from setBackupServiceManager would see lastCompleteBackupFlowTime and
     * COMPLETE_BACKUP_FLOW_COOLDOWN_MS still at 0.
     */
    init {
        // Set circular dependency after construction
        hybridScheduler.setBackupServiceManager(this)
    }
    
    /**
     * 0 means no forced flow has run. This value also anchors the grace period in
     * isBackupActuallyAlive.
     */
    private var lastCompleteBackupFlowTime = 0L
    private val COMPLETE_BACKUP_FLOW_COOLDOWN_MS = 3000L // 3 seconds cooldown
    // Time the last chain of any type was enqueued; also anchors the liveness grace period.
    private var lastChainEnqueueTime = 0L
    
    // Source of the current backup
    private var currentBackupSource: String? = null
    
    fun getBackupSource(): String? = currentBackupSource

    /**
     * Checks whether the account is expired and whether this device is enabled for backup.
     * Not used in backup initiation; the backend validates during upload and returns specific error codes:
     * - 1053: Account expired
     * - 1056: Device not enabled for backup
     */
    @Deprecated("Do not use for blocking backup initiation. Let server validate during execution.")
    private fun checkAccountAndDeviceStatus(): ErrorInfo? {
        return try {
            // Check if account is expired (from preferences)
            val isAccountExpired = runBlocking {
                getPreferenceUseCase("settings_is_account_expired", false).first()
            }

            if (isAccountExpired) {
                Timber.w("BackupServiceManager: Account is expired, cannot start backup")
                return ErrorHandler.mapErrorCode(1053)
            }

            // Check if current device is enabled for backup
            val currentDevice: UserDeviceEntity? = runBlocking {
                getCurrentDeviceUseCase().first()
            }

            // A missing device record counts as "not a backup device", the same as isBackUp ==
            // false.
            if (currentDevice?.isBackUp != true) {
                Timber.w("BackupServiceManager: Device is not a backup device (isBackUp: ${currentDevice?.isBackUp}), cannot start backup")
                return ErrorHandler.mapErrorCode(1056)
            }

            Timber.d("BackupServiceManager: Account and device checks passed")
            null // No errors
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error during account/device status check")
            // A failed read is reported as an error, not as "checks passed".
            ErrorInfo(
                type = ErrorType.UNKNOWN_ERROR,
                message = "Failed to verify account and device status: ${e.message}",
                errorCode = 0
            )
        }
    }
    
    fun isSyncRunning(): Boolean {
        return try {
            // get() blocks the calling thread on the WorkManager future. ENQUEUED counts as
            // running, so a sync waiting on constraints also blocks backups. Errors report "not
            // running". Only the unique work "sync_files_work" is checked, not the sync steps of a
            // chain.
            val workInfos = workManager.getWorkInfosForUniqueWork("sync_files_work").get()
            val running = workInfos.any { it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED }
            Timber.d("BackupServiceManager: Sync running check - found ${workInfos.size} work(s), any running: $running")
            running
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error checking sync status")
            false
        }
    }
    
    fun getDetailedStatus(): String {
        // WorkManager is queried twice here, once inside isSyncRunning and once for the state
        // list, so the two can disagree. "Can Start Backup" ignores chained work and the
        // scheduler's status.
        return try {
            val serviceActive = isServiceActive()
            val serviceStarting = isServiceStarting.get()
            val serviceRunning = isServiceRunning.get()
            val syncRunning = isSyncRunning()

            // Check WorkManager job states for debugging
            val workInfos = workManager.getWorkInfosForUniqueWork("sync_files_work").get()
            val workStates = workInfos.map { it.state.toString() }

            """
            BackupServiceManager Status:
            - Service Active: $serviceActive
            - Service Starting: $serviceStarting  
            - Service Running: $serviceRunning
            - Sync Running: $syncRunning
            - Sync Work States: [${workStates.joinToString(", ")}]
            - Can Start Backup: ${!serviceActive && !syncRunning}
            """.trimIndent()
        } catch (e: Exception) {
            "Error getting detailed status: ${e.message}"
        }
    }
    
    /**
     * Check if backup is currently active using HybridBackupScheduler
     */
    suspend fun isBackupActive(): Boolean {
        return try {
            // Errors in the scheduler's status call report "not active", which lets a start
            // proceed.
            val status = hybridScheduler.getBackupStatus()
            val isActive = status.isUserBackupRunning || status.isSmartBackupRunning || status.isScheduledBackupRunning
            Timber.d("BackupServiceManager: isBackupActive() - user: ${status.isUserBackupRunning}, smart: ${status.isSmartBackupRunning}, scheduled: ${status.isScheduledBackupRunning}, active: $isActive")
            isActive
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error checking backup status via HybridBackupScheduler")
            false
        }
    }
    
    /**
     * Check if any backup operations are currently running
     * Combines sync file check and backup status check
     */
    suspend fun isAnyBackupRunning(): Boolean {
        // isSyncRunning and isChainedBackupRunning block on WorkManager futures even though this
        // is a suspend function. Any single true result makes the whole result true.
        val isSyncRunning = isSyncRunning()
        val isBackupRunning = isBackupActive()
        val isServiceActive = isServiceActive()

        // Check if a chained backup flow is currently active
        val isChainedBackupActive = isChainedBackupRunning()

        val result = isSyncRunning || isBackupRunning || isServiceActive || isChainedBackupActive

        Timber.d("BackupServiceManager: isAnyBackupRunning() - sync: $isSyncRunning, backupWorker: $isBackupRunning, service: $isServiceActive, chained: $isChainedBackupActive, RESULT: $result")
        return result
    }

    /**
     * Check if a chained backup flow is currently running
     * This catches the gap between chain creation and BackupWorker start
     */
    private suspend fun isChainedBackupRunning(): Boolean {
        return try {
            // ENQUEUED counts as active, which covers the gap before a chain's first step starts.
            // The result comes from heartbeat liveness, so a stale chain does not block new
            // backups. Errors report "not running".
            val workInfos = workManager.getWorkInfosByTag("chained_backup").get()
            val activeWork = workInfos.firstOrNull {
                it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED
            }

            if (activeWork != null) {
                // Found chain - but check if backup is actually making progress
                val isActuallyAlive = isBackupActuallyAlive()

                Timber.d("BackupServiceManager: Found chained backup work - state: ${activeWork.state}, alive: $isActuallyAlive")
                return isActuallyAlive  // Only block if actually alive
            }

            false
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error checking chained backup status")
            false
        }
    }

    /**
     * Check if 3-second cooldown for complete backup flow has elapsed
     * This prevents rapid successive backup requests from complete flows
     */
    fun isCompleteBackupFlowCooldownElapsed(): Boolean {
        // lastCompleteBackupFlowTime of 0 makes the first check always pass. For example, with the
        // last flow 1200 ms ago, 1200 < 3000 means not elapsed, and getRemainingCooldownTime gives
        // 1800.
        val timeSinceLastFlow = System.currentTimeMillis() - lastCompleteBackupFlowTime
        val cooldownElapsed = timeSinceLastFlow >= COMPLETE_BACKUP_FLOW_COOLDOWN_MS
        Timber.d("BackupServiceManager: Cooldown check - timeSinceLastFlow: ${timeSinceLastFlow}ms, cooldownElapsed: $cooldownElapsed")
        return cooldownElapsed
    }
    
    /**
     * Get remaining cooldown time in milliseconds
     */
    fun getRemainingCooldownTime(): Long {
        val timeSinceLastFlow = System.currentTimeMillis() - lastCompleteBackupFlowTime
        // The clamp returns 0 once the cooldown has passed instead of a negative value. A clock
        // set backwards makes the result exceed 3000.
        return maxOf(0, COMPLETE_BACKUP_FLOW_COOLDOWN_MS - timeSinceLastFlow)
    }
    
    /**
     * Log current status for debugging
     */
    fun logCurrentStatus() {
        Timber.d("BackupServiceManager: ${getDetailedStatus()}")
    }
    
    /**
     * Start backup service only if sync is not running
     * This prevents conflicts between sync and backup operations
     */
    fun startBackupServiceIfSyncNotRunning(context: Context, source: String): Boolean {
        // The sync check and the start are separate steps, so a sync enqueued in between is not
        // seen.
        if (isSyncRunning()) {
            Timber.d("BackupServiceManager: Sync is running, not starting backup service from $source")
            return false
        }

        return startBackupService(context, source)
    }
    
    /**
     * Start backup service from any UI component
     * Validation happens during backup execution
     * @param context Application context
     * @param source Source component for logging
     * @return true if service was started, false if already active
     */
    fun startBackupService(context: Context, source: String): Boolean {
        // This blocks the calling thread twice via runBlocking, once for the status check and once
        // for the trigger. The compareAndSet below lets exactly one concurrent caller proceed.
        // isServiceRunning then stays true until onServiceStopped, stopBackupService or a reset
        // clears it.
        Timber.d("BackupServiceManager: Starting backup service - validation will happen during backup execution")

        // Check if backup is already active via WorkManager
        if (runBlocking { isBackupActive() }) {
            Timber.w("BackupServiceManager: Backup already active via WorkManager - ignoring start request from $source")
            return false
        }
        
        // Check if service is already starting using atomic operation (thread-safe)
        if (!isServiceStarting.compareAndSet(false, true)) {
            Timber.w("BackupServiceManager: Backup already starting - ignoring request from $source")
            return false
        }
        
        return try {
            Timber.d("BackupServiceManager: Starting backup via WorkManager from $source (checks passed)")
            
            // Start user-initiated backup via HybridBackupScheduler
            runBlocking {
                hybridScheduler.triggerUserBackup()
            }
            
            // Set service running state
            isServiceRunning.set(true)
            // isServiceStarting is cleared only after isServiceRunning was set. So
            // isServiceActive() never sees both false while a start is in progress.
            isServiceStarting.set(false)
            
            Timber.d("BackupServiceManager: ✅ Backup started successfully via WorkManager from $source")
            true
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Exception starting backup from $source")
            // The starting flag is released on failure so later calls are not locked out.
            // isServiceRunning is left unchanged.
            isServiceStarting.set(false)
            false
        }
    }
    
    /**
     * Execute the complete 3-step backup flow:
     * 1. Initial Sync (fill gaps, baseline counts)
     * 2. Backup (upload files)
     * 3. Final Sync (post-backup counts and manifest)
     * 
     * Validation happens during backup execution.
     * 
     * @param context Application context
     * @param backupType Type of backup (user, smart, scheduled)
     * @param source Source component for logging
     * @param forceCooldown If true, the cooldown is checked and updated and charging preferences are bypassed
     * @return true if backup flow was initiated, false if it was blocked
     */
    suspend fun executeChainedBackup(
        context: Context, 
        backupType: String, 
        source: String,
        forceCooldown: Boolean = false,
        bypassWifiCheck: Boolean = false
    ): Boolean {
        // forceCooldown marks a user-initiated flow. It alone gates the cooldown check and its
        // timestamp, skips the charging-only preference, and selects the minimal constraints. It
        // is independent of backupType; bypassWifiCheck only travels to the workers as input data.
        Timber.d("BackupServiceManager: Starting chained backup flow for $backupType from $source (forceCooldown=$forceCooldown, bypassWifiCheck=$bypassWifiCheck)")
        
        return try {
            // Check cooldown only for forced backups
            if (forceCooldown && !isCompleteBackupFlowCooldownElapsed()) {
                val remainingTime = getRemainingCooldownTime()
                Timber.d("BackupServiceManager: Cooldown not elapsed, remaining: ${remainingTime}ms")
                return false
            }
            
            // Validation happens during backup execution
            Timber.d("BackupServiceManager: Starting chained backup - validation will happen during backup execution")
            
            // Charging Only logic: Check preference and charging status
            if (!forceCooldown) {
                val chargingOnlyBackupPref = getPreferenceUseCase("charging_only_backup", false).first()
                
                if (chargingOnlyBackupPref) {
                    val batteryManager = context.getSystemService(Context.BATTERY_SERVICE) as BatteryManager
                    val isCharging = batteryManager.isCharging

                    if (!isCharging) {
                        Timber.d("BackupServiceManager: Charging Only enabled but device not charging - skipping automatic backup")
                        return false
                    } else {
                        Timber.d("BackupServiceManager: Charging Only enabled and device is charging - proceeding with backup")
                    }
                }
            } else {
                Timber.d("BackupServiceManager: User-initiated backup - bypassing charging constraints")
            }
            
            // WiFi-only constraint is handled by WorkManager constraints
            
            // Update cooldown time only for forced backups
            if (forceCooldown) {
                // The timestamp is taken before later checks that can still return false, such as
                // the job tracker. A forced request rejected further down still starts the
                // cooldown and the liveness grace period.
                lastCompleteBackupFlowTime = System.currentTimeMillis()
            }
            
            // Determine if this is a periodic/catch-up job
            val isPeriodicJob = source.contains("CatchUpSmart") || source.contains("ScheduledAlarm")

            // Determine if this is a UI-triggered launch
            val isUIlaunch = source.contains("HomeTab") ||
                             source.contains("DataSelection") ||
                             source.contains("UserTriggered")

            // isPeriodicJob and isUIlaunch match substrings of source, so callers must embed these
            // tokens. A source matching neither list is not blocked by the liveness branches
            // below.
            if (backupType == "user") {
                // USER-INITIATED: stop existing work without heartbeat check
                Timber.d("BackupServiceManager: Manual backup - stopping any existing work")

                // Every RUNNING or ENQUEUED chain is cancelled without a heartbeat check, and the
                // heartbeat is cleared. The new chain's liveness then starts from the grace path.
                // cancelWorkById returns before the cancel is applied, hence the 500 ms delay that
                // follows.
                val workInfos = workManager.getWorkInfosByTag("chained_backup").get()
                workInfos.forEach { workInfo ->
                    if (workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED) {
                        Timber.d("BackupServiceManager: Cancelling existing work: ${workInfo.id}")
                        workManager.cancelWorkById(workInfo.id)
                    }
                }

                // Clear heartbeat for fresh start
                clearBackupHeartbeat()

                // Short pause after stopping existing work
                delay(500)
            } else {
                // SMART/SCHEDULED: Use job presence + heartbeat liveness check
                val workInfos = workManager.getWorkInfosByTag("chained_backup").get()

                // Check if a job is running or enqueued
                val activeWork = workInfos.firstOrNull { workInfo ->
                    workInfo.state == WorkInfo.State.RUNNING || workInfo.state == WorkInfo.State.ENQUEUED
                }

                // If there's an active job, check its actual liveness via heartbeat
                if (activeWork != null) {
                    // This branch covers every backupType other than "user", including
                    // unrecognised strings. Only the first active chain found is checked and
                    // cancelled.
                    val isActuallyAlive = isBackupActuallyAlive()

                    if (!isActuallyAlive) {
                        // Chain exists but heartbeat is stale
                        Timber.w("BackupServiceManager: ⚠️ ZOMBIE CHAIN DETECTED")
                        Timber.w("BackupServiceManager: WorkManager says RUNNING but no heartbeat for over ${HEARTBEAT_TIMEOUT_MINUTES} minutes")

                        val lastFileName = getPreferenceUseCase("backup_last_upload_file_name", "unknown").first()
                        val lastFileCount = getPreferenceUseCase("backup_last_upload_file_count", 0).first()
                        Timber.w("BackupServiceManager: Last known progress: $lastFileCount files, last file: $lastFileName")

                        // Kill the zombie
                        workManager.cancelWorkById(activeWork.id)
                        clearBackupHeartbeat()
                        Timber.i("BackupServiceManager: 🔧 Zombie chain killed - new backup can proceed")

                        workManager.cancelWorkById(activeWork.id)
                        clearBackupHeartbeat()
                        Timber.i("BackupServiceManager: 🔧 Zombie chain killed")

                        // Allow UI launches for smart backup to proceed
                        if (backupType == "smart" && isUIlaunch) {
                            // After a dead chain is cancelled, smart plus UI and periodic sources
                            // continue to enqueue a new chain, while scheduled plus UI returns
                            // false here.
                            Timber.d("BackupServiceManager: Smart backup from UI - will start after killing zombie")
                            // Let it proceed to start new backup
                        } else if (backupType == "scheduled" && isUIlaunch) {
                            // Scheduled backup from UI - NO auto-start
                            Timber.d("BackupServiceManager: Scheduled backup from UI - killed zombie but not starting new backup")
                            return false
                        }
                        // For periodic jobs, let them proceed to start new backup
                    } else {
                        // Backup is actually running with healthy heartbeat
                        val minutesSinceHeartbeat = getMinutesSinceLastHeartbeat()
                        val lastFileName = getPreferenceUseCase("backup_last_upload_file_name", "unknown").first()
                        val lastFileCount = getPreferenceUseCase("backup_last_upload_file_count", 0).first()
                        Timber.d("BackupServiceManager: Backup actively running")
                        Timber.d("BackupServiceManager: Last heartbeat: $minutesSinceHeartbeat min ago, Files: $lastFileCount, Current: $lastFileName")

                        // Block periodic jobs if backup is actively running
                        if (isPeriodicJob) {
                            // With a live heartbeat, periodic and UI launches never enqueue a
                            // second chain.
                            Timber.d("BackupServiceManager: Periodic job - skipping because another backup is actively running")
                            return false
                        }

                        // Block UI launches if backup is running
                        if (isUIlaunch) {
                            Timber.d("BackupServiceManager: UI launched but backup is actively running - not interfering")
                            return false
                        }
                    }
                }

                // If it's a scheduled backup from UI, don't start
                if (backupType == "scheduled" && isUIlaunch) {
                    // Scheduled mode never starts from a UI launch, whether or not a chain was
                    // found.
                    Timber.d("BackupServiceManager: Scheduled backup mode, UI launched, no backup running - not auto-starting")
                    return false
                }
            }

            // Enqueue even if no network - WorkManager will wait for network via constraints
            if (!networkConnectivityManager.isCurrentlyConnected()) {
                // The chain is still enqueued and the network constraint holds it until a network
                // appears. The UI is told now through a NETWORK_ERROR event, and this method still
                // returns true.
                Timber.w("BackupServiceManager: No network connection - work will be enqueued and run when network is available")
                // Emit error event to update UI with NETWORK_ERROR
                val networkError = ErrorInfo(
                    type = ErrorType.NETWORK_ERROR,
                    message = "No network connection available",
                    isRetryable = true,
                    errorCode = 2014,
                    hasFilesPartiallyUploaded = true
                )
                // Use CoroutineScope with IO dispatcher for background operation
                CoroutineScope(Dispatchers.IO).launch {
                    // The event is emitted on a new IO scope without waiting, so it may arrive
                    // after this method has returned.
                    backupEventBus.emit(BackupEvent.UploadFailed(networkError))
                }
            }
            
            Timber.d("BackupServiceManager: Starting new chained backup for $backupType from $source")
            
            // Generate unique job ID and chain name for this backup flow
            val timestamp = System.currentTimeMillis()
            // Names are unique per flow type and millisecond. For example, timestamp 123456 gives
            // "chained_backup_smart_123456" and job "backup_smart_123456". So REPLACE below only
            // acts when two flows of the same type share a millisecond; exclusion between flows
            // comes from the tag checks above and the job tracker.
            val chainName = "chained_backup_${backupType}_$timestamp"
            val jobId = "backup_${backupType}_$timestamp"
            
            // Start job tracking for health monitoring
            val jobType = when (backupType.uppercase()) {
                "USER" -> com.obrono.gcloudbackup.tracker.BackupJobTracker.BackupType.USER
                "SMART" -> com.obrono.gcloudbackup.tracker.BackupJobTracker.BackupType.SMART
                "SCHEDULED" -> com.obrono.gcloudbackup.tracker.BackupJobTracker.BackupType.SCHEDULED
                else -> com.obrono.gcloudbackup.tracker.BackupJobTracker.BackupType.USER
            }
            // startJob returning false means the tracker already holds an active job. Automatic
            // flows stop here, while "user" flows enqueue anyway. Unknown backupType strings are
            // tracked as USER but passed to the workers unchanged.
            if (!jobTracker.startJob(jobId, jobType)) {
                // Job already active
                // User-initiated backups proceed anyway; automatic backups are skipped to prevent duplicates
                if (backupType != "user") {
                    Timber.w("BackupServiceManager: Skipping enqueue - active job exists (chain race prevention)")
                    return false
                }
                Timber.w("BackupServiceManager: Could not start job tracking - continuing for manual backup (recovery)")
            }
            
            // Set appropriate constraints based on backup type
            val constraints = if (forceCooldown) {
                // User-initiated backups: Only check basic requirements
                Timber.d("BackupServiceManager: User-initiated backup - using minimal constraints")
                // Forced flows ignore the wifi-only and charging preferences; they only need some
                // network and a battery that is not low.
                Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
            } else {
                // Automatic backups: Apply user preferences
                val wifiOnlyBackupPref = getPreferenceUseCase("wifi_only_backup", true).first()
                val chargingOnlyBackupPref = getPreferenceUseCase("charging_only_backup", false).first()
                
                // Check current WiFi connectivity state
                val isConnectedToWifi = networkConnectivityManager.isConnectedToWifi()
                val isNetworkUnmetered = networkConnectivityManager.isNetworkUnmetered()
                val isActiveNetworkMetered = networkConnectivityManager.isActiveNetworkMetered()
                
                // Handle WiFi-only preference
                val requiredNetworkType = when {
                    // WiFi-only is DISABLED → Allow ANY network (WiFi or cellular)
                    !wifiOnlyBackupPref -> {
                        // The network type is chosen from the connection at enqueue time. With
                        // wifi-only on: unmetered WiFi gives UNMETERED, metered WiFi gives
                        // CONNECTED (so it can also run on cellular later), and no WiFi gives
                        // UNMETERED, which waits for WiFi. With wifi-only off, any network works.
                        NetworkType.CONNECTED
                    }
                    // WiFi-only is ENABLED and user IS on unmetered WiFi → Require UNMETERED
                    isConnectedToWifi && isNetworkUnmetered -> {
                        NetworkType.UNMETERED
                    }
                    // WiFi-only is ENABLED and WiFi is marked as METERED
                    isConnectedToWifi && isActiveNetworkMetered -> {
                        Timber.w("BackupServiceManager: WiFi-only enabled but WiFi is METERED - using CONNECTED to allow execution")
                        // Allow backup to run even on metered WiFi
                        NetworkType.CONNECTED
                    }
                    // WiFi-only is ENABLED but user is NOT on WiFi → Require UNMETERED (will wait for WiFi)
                    else -> {
                        NetworkType.UNMETERED
                    }
                }
                
                Timber.d("BackupServiceManager: Constraints - WiFiOnly: $wifiOnlyBackupPref, Charging: $chargingOnlyBackupPref, Network: $requiredNetworkType")
                Timber.d("BackupServiceManager: Network status - OnWiFi: $isConnectedToWifi, Unmetered: $isNetworkUnmetered, Metered: $isActiveNetworkMetered")
                
                // One constraint set is shared by all three steps, so each step waits for it
                // separately. Charging is both checked at enqueue time above and required here.
                Constraints.Builder()
                    .setRequiredNetworkType(requiredNetworkType)
                    .setRequiresCharging(chargingOnlyBackupPref)
                    .setRequiresBatteryNotLow(true)
                    .build()
            }
            
            // Step 1: Initial Sync (with backup type info)
            val initialSyncWork = OneTimeWorkRequestBuilder<SyncFilesWorker>()
                .setInputData(
                    Data.Builder()
                        .putString("job_id", jobId)
                        .putString("sync_phase", "initial")
                        .putString("backup_type", backupType)
                        .putString("source", source)
                        .putBoolean("bypass_wifi_check", bypassWifiCheck)
                        .build()
                )
                .setConstraints(constraints)
                .addTag("chained_backup")
                .addTag("chained_sync_initial")
                .build()
            
            // Step 2: Backup (run as soon as sync completes)
            // For Android 12+ (API 31+), use zero delay
            val backupDelay = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                // Zero delay on API 31 and above, 2 seconds on API 30 and below. The same rule
                // applies to the final sync step.
                0L // Android 12+ - no delay
            } else {
                2L // Android 11 and below - small delay
            }

            // "is_chained" tells BackupWorker it runs inside this chain. All three steps share
            // job_id so their results can be tied to one tracker job.
            val backupWork = OneTimeWorkRequestBuilder<BackupWorker>()
                .setInitialDelay(backupDelay, TimeUnit.SECONDS)
                .setInputData(
                    Data.Builder()
                        .putString("job_id", jobId)
                        .putString("backup_type", backupType)
                        .putString("source", source)
                        .putBoolean("is_chained", true)
                        .putBoolean("bypass_wifi_check", bypassWifiCheck)
                        .build()
                )
                .setConstraints(constraints)
                .addTag("chained_backup")
                .addTag("chained_backup_worker")
                .build()
            
            // Step 3: Final Sync (run as soon as backup completes)
            // For Android 12+ (API 31+), use zero delay
            val finalSyncDelay = if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.S) {
                0L // Android 12+ - no delay
            } else {
                2L // Android 11 and below - small delay
            }

            // Chained with then(), final sync starts only after BackupWorker succeeds. Under
            // WorkManager chaining, a failed or cancelled step fails or cancels every step after
            // it. All three steps carry the "chained_backup" tag that the liveness and stop paths
            // query.
            val finalSyncWork = OneTimeWorkRequestBuilder<SyncFilesWorker>()
                .setInitialDelay(finalSyncDelay, TimeUnit.SECONDS)
                .setInputData(
                    Data.Builder()
                        .putString("job_id", jobId)
                        .putString("sync_phase", "final")
                        .putString("backup_type", backupType)
                        .putString("source", source)
                        .putBoolean("bypass_wifi_check", bypassWifiCheck)
                        .build()
                )
                .setConstraints(constraints)
                .addTag("chained_backup")
                .addTag("chained_sync_final")
                .build()
            
            // Chain the work: Initial Sync -> Backup -> Final Sync
            // Use unique work name to prevent concurrent chains
            workManager
                .beginUniqueWork(chainName, ExistingWorkPolicy.REPLACE, initialSyncWork)
                .then(backupWork)
                .then(finalSyncWork)
                .enqueue()
            lastChainEnqueueTime = System.currentTimeMillis()
            
            // Start observing the chain for automatic failure detection
            chainObserver.observeBackupChain(chainName, jobId)
            
            Timber.d("BackupServiceManager: ✅ Chained backup flow started: $chainName")
            Timber.d("BackupServiceManager: Flow: Initial Sync -> Backup ($backupType) -> Final Sync")
            Timber.d("BackupServiceManager: Chain observer activated for automatic failure detection")
            true
            
        } catch (e: Exception) {
            // Any exception here makes the call return false. Steps already done, such as the
            // tracker start or an enqueue, are not undone.
            Timber.e(e, "BackupServiceManager: Error starting chained backup flow")
            false
        }
    }
    
    /**
     * Stop backup service by cancelling all related WorkManager jobs
     */
    fun stopBackupService(context: Context, source: String) {
        // The tracker job is cancelled before the WorkManager work so it is not left active when
        // the workers stop. The WorkManager lookups below block the calling thread.
        Timber.d("BackupServiceManager: Stopping backup via WorkManager from $source")
        
        // Cancel job in tracker before stopping work
        BackupWorker.requestStop()
        val currentJobId = jobTracker.getCurrentJobId()
        if (currentJobId != null) {
            jobTracker.cancelJob(currentJobId, "Backup stopped via $source")
            Timber.d("BackupServiceManager: Cancelled active job in tracker: $currentJobId")
        } else {
            Timber.d("BackupServiceManager: No active job found in tracker to cancel")
        }
        
        try {
            // List of all possible backup work names to cancel
            val backupWorkNames = listOf(
                "user_initiated_backup",           // User manual backup
                "smart_backup_periodic",           // Smart backup periodic job
                "scheduled_backup_execution"       // Scheduled backup one-time work
            )
            
            // First, check if there's a chained backup running and cancel it
            Timber.d("BackupServiceManager: Checking for chained backup work to cancel")
            // Chains use per-flow unique names, so they are cancelled by their shared tag instead
            // of by the names listed above.
            val chainedBackupWorkInfos = workManager.getWorkInfosByTag("chained_backup").get()
            val hasChainedBackup = chainedBackupWorkInfos.any { 
                it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
            }
            
            if (hasChainedBackup) {
                Timber.d("BackupServiceManager: Cancelling ${chainedBackupWorkInfos.size} chained backup work instances")
                workManager.cancelAllWorkByTag("chained_backup")
            }
            
            var smartBackupStopped = false
            var scheduledBackupStopped = false
            
            backupWorkNames.forEach { workName ->
                try {
                    // Each name has its own try, so a failure on one name does not stop the others
                    // from being cancelled.
                    val workInfos = workManager.getWorkInfosForUniqueWork(workName).get()
                    val isRunning = workInfos.any { 
                        it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
                    }

                    if (isRunning) {
                        Timber.d("BackupServiceManager: Cancelling running work: $workName")

                        // Cancel the work
                        workManager.cancelUniqueWork(workName)

                        // Track what type of backup was stopped
                        when (workName) {
                            "smart_backup_periodic" -> {
                                smartBackupStopped = true
                                Timber.d("BackupServiceManager: Smart backup cancelled - will recreate periodic job")
                            }
                            "scheduled_backup_execution" -> {
                                scheduledBackupStopped = true
                                Timber.d("BackupServiceManager: Scheduled backup cancelled - alarm remains for next run")
                            }
                            "user_initiated_backup" -> {
                                Timber.d("BackupServiceManager: User backup cancelled - no rescheduling needed")
                            }
                        }
                    }
                } catch (e: Exception) {
                    Timber.e(e, "BackupServiceManager: Error checking/cancelling work: $workName")
                }
            }
            
            // Handle different backup types appropriately
            if (smartBackupStopped) {
                // Don't recreate periodic job for mode switching
                if (!source.contains("Mode switch") && !source.contains("mode switch") && !source.contains("switching")) {
                    // Detect if this is user-initiated (from UI) or automatic
                    val isUserInitiated = source.contains("UI") || source.contains("Notification") || 
                                        source.contains("User") || source.contains("Manual")
                    
                    // Case matters for these substrings: "Mode switch", "mode switch" and
                    // "switching" skip recreation, while any other source recreates the smart
                    // periodic job.
                    Timber.d("BackupServiceManager: Smart backup stop - source: '$source', userInitiated: $isUserInitiated")
                    recreateSmartBackupPeriodicJob(isUserInitiatedStop = isUserInitiated)
                } else {
                    Timber.d("BackupServiceManager: Smart backup stopped for mode switch - NOT recreating periodic job")
                }
            }
            
            if (scheduledBackupStopped) {
                // Cancelling WorkManager work does not touch AlarmManager, so this only reads the
                // alarm state.
                Timber.d("BackupServiceManager: Scheduled backup stopped - alarm remains for next run")
                // Alarms are separate from WorkManager, so they'll continue running
                // Just ensure the alarm is still scheduled
                verifyScheduledBackupAlarmStillSet(context)
            }

            // Clear all state flags to allow new backups
            isServiceStarting.set(false)
            // The flags are cleared on both the success and the failure path, so a new start is
            // never refused because of a stop that failed.
            isServiceRunning.set(false)
            
            // Force clear SystemForegroundService if it's stuck
            try {
                // This is WorkManager's own foreground service. stopService on a service that is
                // not running has no effect.
                val serviceIntent = Intent(context, androidx.work.impl.foreground.SystemForegroundService::class.java)
                context.stopService(serviceIntent)
                Timber.d("BackupServiceManager: Force stopped SystemForegroundService for cleanup")
            } catch (e: Exception) {
                Timber.w(e, "BackupServiceManager: Failed to force stop SystemForegroundService")
            }
            
            // Force clear all backup-related notifications
            try {
                val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as android.app.NotificationManager
                
                // Clear specific known notification IDs
                notificationManager.cancel(1) // BackupWorker notification
                Timber.d("BackupServiceManager: Cleared BackupWorker notification (ID=1)")
                
                notificationManager.cancel(100) // SyncFilesWorker notification
                Timber.d("BackupServiceManager: Cleared SyncFilesWorker notification (ID=100)")
                
                notificationManager.cancel(2)
                
                // Clear any orphaned backup notifications by scanning active notifications
                val activeNotifications = notificationManager.activeNotifications
                // activeNotifications lists only this app's notifications. Matching is by
                // case-insensitive title or text substrings.
                for (notification in activeNotifications) {
                    val extras = notification.notification.extras
                    // Bundle.getString returns null when the extra is a styled CharSequence rather
                    // than a String. Such notifications are then matched against "" and are kept.
                    val title = extras.getString(android.app.Notification.EXTRA_TITLE) ?: ""
                    val text = extras.getString(android.app.Notification.EXTRA_TEXT) ?: ""
                    // Check if this is a backup-related notification
                    if (title.contains("Backup", ignoreCase = true) ||
                        title.contains("Syncing", ignoreCase = true) ||
                        text.contains("backup", ignoreCase = true) ||
                        text.contains("syncing", ignoreCase = true) ||
                        text.contains("uploading", ignoreCase = true)) {
                        notificationManager.cancel(notification.id)
                        Timber.d("BackupServiceManager: Cleared orphaned notification - ID: ${notification.id}, Title: $title")
                    }
                }
                
                Timber.d("BackupServiceManager: ✅ All backup notifications forcefully cleared")
            } catch (e: Exception) {
                Timber.e(e, "BackupServiceManager: Error clearing backup notifications")
            }
            
            Timber.d("BackupServiceManager: ✅ All backup work cancelled from $source")
            
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Failed to cancel backup from $source")
            // Even if cancellation fails, reset state flags
            isServiceStarting.set(false)
            isServiceRunning.set(false)
        }
    }
    
    /**
     * Recreate the smart backup periodic job in the background
     * This ensures the periodic job is restored after being cancelled
     */
    private fun recreateSmartBackupPeriodicJob(isUserInitiatedStop: Boolean = false) {
        // This runs on a detached IO scope, so stopBackupService returns before recreation
        // finishes. Failures are only logged.
        kotlinx.coroutines.CoroutineScope(kotlinx.coroutines.Dispatchers.IO).launch {
            try {
                Timber.d("BackupServiceManager: Recreating smart backup periodic job after stop (userInitiated: $isUserInitiatedStop)")
                
                // Use HybridBackupScheduler's recreate method
                val recreatedSuccessfully = hybridScheduler.recreateSmartBackupAfterUserStop()
                
                if (recreatedSuccessfully) {
                    Timber.d("BackupServiceManager: ✅ Smart backup periodic job recreated successfully")

                    // Verify the job was actually created
                    verifySmartBackupStillScheduled()
                } else {
                    Timber.e("BackupServiceManager: ❌ Failed to recreate smart backup periodic job")
                }
                
            } catch (e: Exception) {
                Timber.e(e, "BackupServiceManager: Error in background smart backup periodic job recreation")
            }
        }
    }
    
    /**
     * Verify smart backup is still properly scheduled after recreation
     */
    private fun verifySmartBackupStillScheduled() {
        try {
            val workInfos = workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get()
            // Periodic work waits between runs in the ENQUEUED state. A run in progress (RUNNING)
            // is reported here as "not found".
            val enqueuedWork = workInfos.firstOrNull { it.state == WorkInfo.State.ENQUEUED }
            
            if (enqueuedWork != null) {
                Timber.d("BackupServiceManager: ✅ Smart backup periodic work verified in OS - State: ${enqueuedWork.state}")
                
                // Try to get next schedule time if available
                try {
                    val nextScheduleTime = enqueuedWork.nextScheduleTimeMillis
                    // Long.MAX_VALUE means WorkManager has no next run time for this work.
                    if (nextScheduleTime != Long.MAX_VALUE) {
                        val nextTime = java.text.SimpleDateFormat("MMM dd, yyyy 'at' h:mm a", 
                            java.util.Locale.getDefault()).format(java.util.Date(nextScheduleTime))
                        Timber.d("BackupServiceManager: Next smart backup scheduled for: $nextTime")
                    }
                } catch (e: Exception) {
                    Timber.d("BackupServiceManager: Next schedule time not available")
                }
            } else {
                Timber.w("BackupServiceManager: ⚠️ Smart backup periodic work not found in OS WorkManager")
            }
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error verifying smart backup schedule with OS")
        }
    }
    
    /**
     * Verify scheduled backup alarm is still set after user stops backup
     */
    private fun verifyScheduledBackupAlarmStillSet(context: Context) {
        try {
            // Check if AlarmManager has scheduled backup alarms
            val intent = Intent("com.obrono.gcloudbackup.SCHEDULED_BACKUP").apply {
                setClass(context, com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver::class.java)
            }
            
            // FLAG_NO_CREATE makes getBroadcast return the PendingIntent that already exists for
            // this action, receiver class and request code 2001, or null when there is none. It
            // never creates one, so a null here means no matching alarm intent is registered.
            // Extras play no part in the match.
            val pendingIntent = android.app.PendingIntent.getBroadcast(
                context, 2001, intent, 
                android.app.PendingIntent.FLAG_NO_CREATE or android.app.PendingIntent.FLAG_IMMUTABLE
            )
            
            if (pendingIntent != null) {
                Timber.d("BackupServiceManager: ✅ Scheduled backup alarm verified in OS AlarmManager")
            } else {
                Timber.w("BackupServiceManager: ⚠️ Scheduled backup alarm not found in OS AlarmManager")
            }
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error verifying scheduled backup alarm with OS")
        }
    }
    
    /**
     * Reset the service state when backup completes or fails
     * This allows new backup operations to start
     */
    fun onServiceStopped() {
        // Worker lifecycle: onServiceStarting, then onServiceStarted, then onServiceStopped.
        // Stopped clears both flags, which also releases a start blocked by isServiceStarting.
        isServiceStarting.set(false)
        isServiceRunning.set(false)
        Timber.d("BackupServiceManager: Worker marked as stopped")
    }
    
    /**
     * Mark service as starting - call this when backup job begins
     */
    fun onServiceStarting() {
        isServiceStarting.set(true)
        Timber.d("BackupServiceManager: Worker marked as starting")
    }
    
    /**
     * Mark service as running - call this when backup job is actively executing
     */
    fun onServiceStarted() {
        isServiceStarting.set(false) // No longer in starting phase
        isServiceRunning.set(true)   // Now actively running
        Timber.d("BackupServiceManager: Worker marked as running")
    }
    
    /**
     * Check if service is actually running using ActivityManager
     * This provides more accurate detection than just the flag
     */
    fun isServiceActuallyRunning(context: Context): Boolean {
        return try {
            // This only finds this app's services. Any foreground WorkManager work counts, not
            // only backup workers.
            val am = context.getSystemService(Context.ACTIVITY_SERVICE) as android.app.ActivityManager
            val runningServices = am.getRunningServices(Integer.MAX_VALUE)
            val isRunning = runningServices.any { serviceInfo ->
                serviceInfo.service.className == "androidx.work.impl.foreground.SystemForegroundService"
            }
            Timber.d("BackupServiceManager: ActivityManager check - service actually running: $isRunning")
            isRunning
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error checking if service is actually running")
            false
        }
    }
    
    /**
     * Notify the backup service that data selection has changed
     * This will trigger the service to restart and pick up new data selection settings
     */
    fun notifyDataSelectionChanged(context: Context) {
        try {
            Timber.d("BackupServiceManager: Notifying backup service of data selection change")
            
            // Send broadcast to notify the service
            val intent = Intent("com.obrono.gcloudbackup.DATA_SELECTION_CHANGED")
            intent.putExtra("timestamp", System.currentTimeMillis())
            intent.putExtra("source", "BackupServiceManager")
            intent.putExtra("data_selection_changed", true)
            context.sendBroadcast(intent)
            
            Timber.d("BackupServiceManager: Data selection change notification sent")
            
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Error notifying backup service of data selection change")
        }
    }
    
    /**
     * Handle data selection change by restarting the backup service
     * This ensures the service picks up new data selection settings
     */
    fun handleDataSelectionChange(context: Context) {
        Timber.d("BackupServiceManager: Handling data selection change")
        
        // Only the flags decide whether a restart happens. Only "user_initiated_backup" is
        // replaced, and chained work is left running. The sleep blocks the caller for 500 ms.
        if (isServiceActive()) {
            Timber.d("BackupServiceManager: Service is active, sending restart command")
            
            // Cancel current backup and restart with new settings
            try {
                // Cancel current backup work
                workManager.cancelUniqueWork("user_initiated_backup")

                // Wait a moment for cancellation to complete
                Thread.sleep(500)

                // Start new backup with updated settings
                val backupRequest = OneTimeWorkRequestBuilder<BackupWorker>()
                    .addTag("data_selection_changed")
                    .build()
                
                // The replacement request carries no input data and no constraints, unlike the
                // chained BackupWorker.
                workManager.enqueueUniqueWork(
                    "user_initiated_backup",
                    androidx.work.ExistingWorkPolicy.REPLACE,
                    backupRequest
                )
                
                Timber.d("BackupServiceManager: ✅ Backup restarted with new data selection settings")
                
            } catch (e: Exception) {
                Timber.e(e, "BackupServiceManager: Error restarting backup with new settings")
            }
        } else {
            Timber.d("BackupServiceManager: Service not active, no restart needed")
        }
    }
    
    /**
     * Verify and fix service state if there's a mismatch between manager state and actual state
     * This helps prevent issues where the UI thinks the service is running but it's not actually active
     */
    fun verifyAndFixServiceState(context: Context) {
        val managerSaysActive = isServiceActive()
        val actuallyRunning = isServiceActuallyRunning(context)
        
        Timber.d("BackupServiceManager: State verification - manager thinks active: $managerSaysActive, actually running: $actuallyRunning")
        
        // A reset happens on a mismatch in either direction. Only the "flags true, service not
        // running" case changes anything; when the flags are already false, resetting them is a
        // no-op.
        if (managerSaysActive != actuallyRunning) {
            Timber.w("BackupServiceManager: State mismatch detected! Resetting state flags")
            resetServiceState()
        }
    }
    
    /**
     * Enhanced state verification that also checks sync status
     * This provides more detailed debugging information
     */
    fun verifyAndFixServiceStateWithDetails(context: Context) {
        val managerSaysActive = isServiceActive()
        val actuallyRunning = isServiceActuallyRunning(context)
        val syncRunning = isSyncRunning()
        
        // Unlike verifyAndFixServiceState, this method only resets in the stuck case; an orphaned
        // service is only logged.
        Timber.d("BackupServiceManager: === DETAILED STATE VERIFICATION ===")
        Timber.d("BackupServiceManager: Manager state - Starting: ${isServiceStarting.get()}, Running: ${isServiceRunning.get()}, Active: $managerSaysActive")
        Timber.d("BackupServiceManager: Actual state - Service running: $actuallyRunning")
        Timber.d("BackupServiceManager: Sync state - Sync running: $syncRunning")
        
        // Check for stuck service state
        if (managerSaysActive && !actuallyRunning) {
            Timber.w("BackupServiceManager: ⚠️ STUCK SERVICE DETECTED - Manager thinks service is active but it's not actually running")
            Timber.w("BackupServiceManager: This could indicate a service crash or improper shutdown")
            resetServiceState()
        } else if (!managerSaysActive && actuallyRunning) {
            Timber.w("BackupServiceManager: ⚠️ ORPHANED SERVICE DETECTED - Service is running but manager doesn't know about it")
            Timber.w("BackupServiceManager: This could indicate a service started outside the manager")
        } else if (managerSaysActive && actuallyRunning) {
            Timber.d("BackupServiceManager: ✅ Service state is consistent - both manager and actual state agree")
        } else {
            Timber.d("BackupServiceManager: ✅ Service state is consistent - both manager and actual state agree (not running)")
        }
        
        // Additional validation
        if (managerSaysActive && actuallyRunning) {
            Timber.d("BackupServiceManager: Service is currently active and running")
        }
        
        Timber.d("BackupServiceManager: === END STATE VERIFICATION ===")
    }
    
    /**
     * Force reset all service state flags
     * Use this when you need to ensure a clean slate for new backup operations
     */
    fun forceResetServiceState() {
        Timber.w("BackupServiceManager: FORCE RESETTING service state flags")
        isServiceStarting.set(false)
        isServiceRunning.set(false)
        Timber.d("BackupServiceManager: Service state flags reset to false")
    }

    // ===== HEARTBEAT DETECTION FOR ZOMBIE CHAIN PREVENTION =====

    companion object {
        /**
         * These flags live in the companion object, so they are shared by every caller in the
         * process, including the static isServiceActive(). They start false after process death,
         * whatever work WorkManager still holds.
         */
        private val isServiceStarting = AtomicBoolean(false)
        private val isServiceRunning = AtomicBoolean(false)
        /**
         * A running chain whose heartbeat is older than this is cancelled by the liveness check.
         */
        private const val HEARTBEAT_TIMEOUT_MINUTES = 60L  // No progress for 60+ min = likely stuck
        /**
         * A chain with no heartbeat yet is treated as alive for this long after the last chain
         * was enqueued or forced flow started.
         */
        private const val STARTUP_GRACE_PERIOD_MINUTES = 10L  // Grace period without any heartbeat
        
        /**
         * Check if backup service is currently active
         */
        fun isServiceActive(): Boolean {
            return try {
                val active = isServiceStarting.get() || isServiceRunning.get()
                Timber.d("BackupServiceManager: isServiceActive() - service flags active: $active")
                return active
            } catch (e: Exception) {
                Timber.e(e, "BackupServiceManager: Error checking service state")
                false
            }
        }
        
        /**
         * Check if service is in starting phase
         */
        fun isServiceStarting(): Boolean {
            return isServiceStarting.get()
        }
        
        /**
         * Check if service is actively running
         */
        fun isServiceRunning(): Boolean {
            return isServiceRunning.get()
        }
        
        /**
         * Reset service state flags
         * Call this when backup completes or fails
         */
        fun resetServiceState() {
            Timber.w("BackupServiceManager: Resetting service state flags")
            isServiceStarting.set(false)
            isServiceRunning.set(false)
        }
        
        /**
         * Get service state for debugging
         */
        fun getServiceStateDebug(): String {
            return "BackupServiceManager State - Starting: ${isServiceStarting.get()}, Running: ${isServiceRunning.get()}, Active: ${isServiceActive()}"
        }
    }
    
    /**
     * Check if backup is actually alive by checking heartbeat freshness
     * This detects "zombie chains" - WorkManager says RUNNING but no actual progress
     */
    private fun isBackupActuallyAlive(): Boolean {
        // A heartbeat of 0 means none was written, for example right after clearBackupHeartbeat().
        // Without a heartbeat, liveness is judged against the later of lastCompleteBackupFlowTime
        // and lastChainEnqueueTime. If neither was set in this process, the computed age is huge
        // and the chain counts as dead.
        val lastHeartbeat = runBlocking {
            getPreferenceUseCase("backup_last_upload_heartbeat", 0L).first()
        }

        if (lastHeartbeat == 0L) {
            // No heartbeat yet - treat as alive within the grace period since the last chain was enqueued or complete backup flow started
            val timeSinceLastComplete = (System.currentTimeMillis() - maxOf(lastCompleteBackupFlowTime, lastChainEnqueueTime)) / 1000 / 60
            // For example, a forced flow started 9 min 50 s ago gives 9, within the 10-minute
            // grace, so a chain with no heartbeat yet is kept.
            if (timeSinceLastComplete < STARTUP_GRACE_PERIOD_MINUTES) {
                Timber.d("BackupServiceManager: Backup started $timeSinceLastComplete min ago, within grace period")
                return true
            }
            Timber.w("BackupServiceManager: No heartbeat after $timeSinceLastComplete minutes - likely dead")
            return false
        }

        // Check if heartbeat is fresh
        val minutesSinceHeartbeat = (System.currentTimeMillis() - lastHeartbeat) / 1000 / 60
        // Integer division truncates toward zero. A heartbeat 59 min 59 s old gives 59 and counts
        // as alive; at 60 min it is dead. A clock set backwards gives a negative age, which also
        // counts as alive.
        return minutesSinceHeartbeat < HEARTBEAT_TIMEOUT_MINUTES
    }

    /**
     * Get minutes since last heartbeat for debugging
     */
    private fun getMinutesSinceLastHeartbeat(): Long {
        val lastHeartbeat = runBlocking {
            getPreferenceUseCase("backup_last_upload_heartbeat", 0L).first()
        }
        // -1 means no heartbeat has been written.
        if (lastHeartbeat == 0L) return -1
        return (System.currentTimeMillis() - lastHeartbeat) / 1000 / 60
    }

    /**
     * Clear heartbeat and last upload progress
     */
    private suspend fun clearBackupHeartbeat() {
        try {
            // Resetting the heartbeat to 0 sends the next liveness check down the grace-period
            // path. A failure is only logged, so the caller continues with the old heartbeat.
            setPreferenceUseCase("backup_last_upload_heartbeat", 0L)
            setPreferenceUseCase("backup_last_upload_file_name", "")
            setPreferenceUseCase("backup_last_upload_file_count", 0)
            Timber.d("BackupServiceManager: Heartbeat cleared")
        } catch (e: Exception) {
            Timber.e(e, "BackupServiceManager: Failed to clear heartbeat")
        }
    }

}
