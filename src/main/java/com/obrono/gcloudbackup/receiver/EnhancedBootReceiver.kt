package com.obrono.gcloudbackup.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.util.Log
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkManager
import com.obrono.gcloudbackup.application.RequestState
import com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.RestoreSchedulesWorker
import com.obrono.gcloudbackup.worker.SyncFilesWorker
import dagger.hilt.EntryPoint
import dagger.hilt.InstallIn
import dagger.hilt.android.EntryPointAccessors
import dagger.hilt.components.SingletonComponent
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber
import java.util.concurrent.TimeUnit

/**
 * Enhanced boot receiver for restoring backup schedules after device restart/app update.
 * 
 * - Automatically reschedule backup jobs after reboot
 * - Restore user backup preferences after device restart
 * - Restore backup schedules after app reinstallation/update using stored user preferences
 * 
 * App update handling:
 * - Listen for MY_PACKAGE_REPLACED broadcasts
 * - Restore backup schedules from preferences after app reinstall/update
 */
class EnhancedBootReceiver : BroadcastReceiver() {

    companion object {
        private const val TAG = "EnhancedBootReceiver"
        
        // Flutter SharedPreferences constants
        private const val FLUTTER_PREFS_NAME = "FlutterSharedPreferences"
        /**
         * This flag is stored through SetPreferenceUseCase, not in the Flutter preferences file
         * that checkForFlutterData reads.
         */
        private const val FLUTTER_MIGRATION_SYNC_COMPLETED = "flutter_migration_sync_completed"
    }

    override fun onReceive(context: Context, intent: Intent) {
        // This Log call is made alongside Timber, so the action is still recorded when no Timber
        // tree is planted.
        Log.i(TAG, "BROADCAST RECEIVED: ${intent.action}")
        Timber.d("$TAG: Received broadcast - action: ${intent.action}")
        
        // Any other action is only logged. Nothing is reset or scheduled for it.
        when (intent.action) {
            Intent.ACTION_BOOT_COMPLETED -> {
                handleBootCompleted(context)
            }
            Intent.ACTION_MY_PACKAGE_REPLACED -> {
                handleAppUpdate(context)
            }
            else -> {
                Timber.w("$TAG: Unhandled action: ${intent.action}")
            }
        }
    }

    /**
     * Handle device boot completion.
     * Reset service state and schedule restoration worker.
     */
    private fun handleBootCompleted(context: Context) {
        // Boot only enqueues a worker and returns, so it does no suspending work here and needs no
        // goAsync.
        Timber.d("$TAG: Device booted, scheduling backup restoration")
        
        // Reset backup service state
        BackupServiceManager.resetServiceState()
        
        // Schedule work to restore backup schedules from preferences
        val restoreWorkRequest = OneTimeWorkRequestBuilder<RestoreSchedulesWorker>()
            .setInitialDelay(30, TimeUnit.SECONDS)
            .setConstraints(
                Constraints.Builder()
                    .setRequiresBatteryNotLow(false) // Always try restoration
                    .setRequiresCharging(false)
                    .build()
            )
            .addTag("boot_restore")
            .build()
            
        // REPLACE means a second boot broadcast drops any pending restore and starts a new
        // 30-second delay, so only one restore is ever queued.
        WorkManager.getInstance(context)
            .enqueueUniqueWork(
                "restore_schedules_after_boot",
                ExistingWorkPolicy.REPLACE,
                restoreWorkRequest
            )
            
        Timber.d("$TAG: ✅ Scheduled backup restoration for 30 seconds from now")
    }

    /**
     * Handle app update completion.
     * Restore backup schedules and handle Flutter migration sync.
     */
    private fun handleAppUpdate(context: Context) {
        Timber.d("$TAG: App updated, restoring backup schedules")
        
        // Reset backup service state
        BackupServiceManager.resetServiceState()
        
        // Use goAsync for async operations
        val pendingResult = goAsync()
        
        // goAsync keeps the receiver alive past onReceive while this coroutine runs; the finally
        // block always calls finish, even after an exception, so the broadcast is never left
        // pending.
        CoroutineScope(Dispatchers.IO).launch {
            try {
                // Use Hilt EntryPoint for dependency injection in BroadcastReceiver context
                val entryPoint = EntryPointAccessors.fromApplication(
                    context.applicationContext,
                    EnhancedBootReceiverEntryPoint::class.java
                )
                
                // Dependencies are resolved through the application context inside the coroutine,
                // because a BroadcastReceiver cannot take constructor injection.
                val hybridScheduler = entryPoint.hybridScheduler()
                val getPreferenceUseCase = entryPoint.getPreferenceUseCase()
                val setPreferenceUseCase = entryPoint.setPreferenceUseCase()
                val checkFlutterLoginUseCase = entryPoint.checkFlutterLoginUseCase()
                val getUserInfoUseCase = entryPoint.getUserInfoUseCase()
                
                // Restore backup schedules from preferences
                restoreBackupSchedules(context, hybridScheduler, getPreferenceUseCase)
                
                // Handle Flutter migration sync if needed
                handleFlutterMigrationAfterUpdate(
                    context, 
                    getPreferenceUseCase, 
                    setPreferenceUseCase,
                    checkFlutterLoginUseCase,
                    getUserInfoUseCase
                )
                
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Error during app update handling")
            } finally {
                // This runs last, after both the schedule restore and the migration step, whether
                // they succeeded or threw.
                pendingResult.finish()
            }
        }
    }
    
    /**
     * Restore backup schedules from saved preferences.
     */
    private suspend fun restoreBackupSchedules(
        context: Context,
        hybridScheduler: com.obrono.gcloudbackup.scheduler.HybridBackupScheduler,
        getPreferenceUseCase: GetPreferenceUseCase
    ) {
        // Errors are caught here rather than rethrown, so the Flutter migration step in
        // handleAppUpdate still runs when restoring schedules fails.
        try {
            Timber.d("$TAG: Restoring backup schedules from preferences")
            
            // Ensure WorkManager is initialized
            try {
                val workManager = androidx.work.WorkManager.getInstance(context.applicationContext)
                Timber.d("$TAG: WorkManager instance obtained, ensuring initialization")
                
                // Force initialization by accessing WorkManager APIs
                val runningWork = workManager.getWorkInfosByTag("backup").get()
                Timber.d("$TAG: WorkManager initialized, found ${runningWork.size} existing backup jobs")
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to initialize WorkManager, will still attempt to schedule")
            }
            
            // Check and restore smart backup schedule
            val smartBackupEnabled = getPreferenceUseCase(
                "smart_backup_enabled", 
                false
            ).first()
            
            // The smart and user-defined schedules are checked separately, so both can be restored
            // in one pass.
            if (smartBackupEnabled) {
                Timber.d("$TAG: Restoring smart backup schedule")
                hybridScheduler.scheduleSmartBackup(enabled = true)
            }
            
            // Check and restore scheduled backup
            val scheduledBackupEnabled = getPreferenceUseCase(
                "scheduled_backup_enabled",
                false
            ).first()
            
            if (scheduledBackupEnabled) {
                // If no time was ever saved, the defaults restore the schedule at 09:00.
                val hour: Int = getPreferenceUseCase(
                    "custom_backup_time_hour",
                    9
                ).first()
                
                val minute: Int = getPreferenceUseCase(
                    "custom_backup_time_minute", 
                    0
                ).first()
                
                // Only the minute is zero-padded. For example, hour 9 and minute 5 log as "9:05".
                Timber.d("$TAG: Restoring scheduled backup for ${hour}:${String.format("%02d", minute)}")
                hybridScheduler.scheduleUserDefinedBackup(hour, minute, enabled = true)
            }
            
            Timber.d("$TAG: Backup schedules restored successfully")
            
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to restore backup schedules")
        }
    }
    
    /**
     * Handle Flutter migration sync after app update.
     * Only proceeds if not already completed and Flutter data exists.
     * Follows order: 1) Flutter login, 2) User info, 3) SyncFiles worker
     */
    private suspend fun handleFlutterMigrationAfterUpdate(
        context: Context,
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase,
        checkFlutterLoginUseCase: CheckFlutterLoginUseCase,
        getUserInfoUseCase: GetUserInfoUseCase
    ) {
        try {
            Timber.d("$TAG: Checking for Flutter migration sync needs")
            
            // Check if migration sync already completed
            val alreadyCompleted = getPreferenceUseCase(
                FLUTTER_MIGRATION_SYNC_COMPLETED, 
                false
            ).first()
            
            // This flag is the only guard against repeating the migration on later updates. A
            // missing value reads as false, so a first run proceeds.
            if (alreadyCompleted) {
                Timber.d("$TAG: Flutter migration sync already completed, skipping")
                return
            }
            
            // Check if Flutter data exists
            val hasFlutterData = checkForFlutterData(context)
            if (!hasFlutterData) {
                Timber.d("$TAG: No Flutter data found, skipping migration sync")
                return
            }
            
            Timber.d("$TAG: Flutter data detected, starting migration sync workflow")
            
            // Step 1: Perform Flutter login
            val flutterLoginSuccess = checkFlutterLoginUseCase()
            // Returning here leaves the completion flag unwritten, so the next package-replaced
            // broadcast tries the login again.
            if (!flutterLoginSuccess) {
                Timber.w("$TAG: Flutter login failed, cannot proceed with sync")
                return
            }
            
            Timber.d("$TAG: Flutter login successful, executing user info and sync workflow")
            
            // Step 2: Perform GetUserInfo to fetch user data and devices
            // Step 3: If successful, schedule SyncFiles worker to sync device files
            val workflowSucceeded = executeFlutterMigrationWorkflow(
                context, 
                getUserInfoUseCase,  // Pass the UseCase dependency
                setPreferenceUseCase
            )
            
            // Mark as completed only when the workflow scheduled the sync, so a failed one is
            // tried again on the next package-replaced broadcast
            if (workflowSucceeded) setPreferenceUseCase(FLUTTER_MIGRATION_SYNC_COMPLETED, true)
            
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error during Flutter migration handling")
        }
    }
    
    /**
     * Check if Flutter data exists using SharedPreferences.
     * Checks for specific Flutter tokens.
     */
    private fun checkForFlutterData(context: Context): Boolean {
        return try {
            val prefs = context.getSharedPreferences(FLUTTER_PREFS_NAME, Context.MODE_PRIVATE)
            
            // Check for Flutter tokens that indicate previous user data
            val hasAccessToken = !(prefs.getString("flutter.accessToken", null)
                ?: prefs.getString("accessToken", null)).isNullOrEmpty()
            // Each token is looked up first under the "flutter."-prefixed key, which is how
            // Flutter's shared_preferences plugin stores keys, and then under the bare key. An
            // empty string counts as absent.
            val hasRefreshToken = !(prefs.getString("flutter.refreshToken", null)
                ?: prefs.getString("refreshToken", null)).isNullOrEmpty()
            
            // Both tokens must be present. An access token without a refresh token is treated as
            // no Flutter data.
            val hasFlutterData = hasAccessToken && hasRefreshToken
            
            Timber.d("$TAG: Flutter data check - has tokens: $hasFlutterData")
            hasFlutterData
        } catch (e: Exception) {
            Timber.w(e, "$TAG: Error checking Flutter data")
            // A read failure counts as no data, so the migration is skipped for this broadcast.
            false
        }
    }
    
    /**
     * Execute the Flutter migration workflow in order:
     * 1. GetUserInfo to fetch user data and devices  
     * 2. If successful, schedule SyncFiles worker with proper constraints
     */
    private suspend fun executeFlutterMigrationWorkflow(
        context: Context,
        getUserInfoUseCase: GetUserInfoUseCase,
        setPreferenceUseCase: SetPreferenceUseCase
    ): Boolean {
        return try {
            Timber.d("$TAG: Executing Flutter migration workflow")
            
            // Step 2: Execute GetUserInfo to fetch user data and devices using UseCase
            Timber.d("$TAG: Calling GetUserInfo to fetch user data and devices")
            
            val getUserInfoResult = getUserInfoUseCase()
            
            // Anything other than Success, including a thrown exception below, writes the
            // completion flag as false.
            when (getUserInfoResult) {
                is RequestState.Success -> {
                    Timber.d("$TAG: GetUserInfo successful, proceeding to schedule SyncFiles")
                    
                    // Step 3: If GetUserInfo successful, schedule SyncFiles worker for device sync
                    scheduleSyncFilesWorker(context)
                    true
                }
                is RequestState.Error -> {
                    Timber.w("$TAG: GetUserInfo failed: ${getUserInfoResult.message}, cannot proceed with sync")
                    setPreferenceUseCase(FLUTTER_MIGRATION_SYNC_COMPLETED, false)
                    false
                }
                else -> {
                    Timber.w("$TAG: GetUserInfo returned unexpected state: $getUserInfoResult")
                    setPreferenceUseCase(FLUTTER_MIGRATION_SYNC_COMPLETED, false)
                    false
                }
            }
            
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to execute Flutter migration workflow")
            setPreferenceUseCase(FLUTTER_MIGRATION_SYNC_COMPLETED, false)
            false
        }
    }
    
    /**
     * Step 3: Schedule SyncFiles worker with proper constraints.
     */
    private fun scheduleSyncFilesWorker(context: Context) {
        // Scheduling errors are logged and swallowed, so the caller still takes its success path.
        try {
            Timber.d("$TAG: Scheduling SyncFilesWorker")
            
            // The only requirement is a connected network. Battery and charging state do not delay
            // the sync.
            val syncConstraints = Constraints.Builder()
                .setRequiredNetworkType(NetworkType.CONNECTED)
                .build()
            
            val syncWorkRequest = OneTimeWorkRequestBuilder<SyncFilesWorker>()
                .setConstraints(syncConstraints)
                .addTag("flutter_migration_sync")
                .build()
            
            // KEEP means that if a sync with this name is already enqueued or running, this
            // request is discarded rather than starting a duplicate.
            WorkManager.getInstance(context)
                .enqueueUniqueWork(
                    "flutter_migration_sync",
                    ExistingWorkPolicy.KEEP,
                    syncWorkRequest
                )
                
            Timber.d("$TAG: SyncFilesWorker scheduled successfully")
            
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to schedule SyncFilesWorker")
        }
    }
    
    /**
     * Hilt EntryPoint for dependency injection in BroadcastReceiver context.
     * Provides access to singleton dependencies from the application component.
     */
    @EntryPoint
    @InstallIn(SingletonComponent::class)
    interface EnhancedBootReceiverEntryPoint {
        /**
         * Each accessor is served from SingletonComponent, so the receiver gets the same instances
         * the rest of the application uses.
         */
        fun hybridScheduler(): com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
        fun getPreferenceUseCase(): GetPreferenceUseCase
        fun setPreferenceUseCase(): SetPreferenceUseCase
        fun checkFlutterLoginUseCase(): com.obrono.gcloudbackup.domain.usecase.migration.CheckFlutterLoginUseCase
        fun getUserInfoUseCase(): com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase
    }
}
