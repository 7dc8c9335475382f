package com.obrono.gcloudbackup.migration

import android.content.Context
import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import dagger.hilt.android.qualifiers.ApplicationContext
import kotlinx.coroutines.flow.first
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Handles migration from the AlarmManager-only system to the hybrid
 * AlarmManager + WorkManager system.
 *
 * Migration Strategy:
 * 1. Skip if the migration was already completed for the current version
 * 2. Capture current backup settings from BackupPreferenceSyncManager
 * 3. Cancel all existing AlarmManager alarms
 * 4. Set up new hybrid scheduling
 * 5. Mark migration as complete
 */
@Singleton
class HybridMigrationManager @Inject constructor(
    @ApplicationContext private val context: Context,
    private val alarmManagerHelper: AlarmManagerHelper,
    private val hybridScheduler: HybridBackupScheduler,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val backupPreferenceSyncManager: BackupPreferenceSyncManager
) {

    // Whether the old AlarmManager system had pending alarms before they were cancelled.
    private var hadPendingOldAlarms = false

    companion object {
        private const val TAG = "HybridMigrationManager"
        
        // Migration flags
        private const val PREF_HYBRID_MIGRATION_COMPLETE = "hybrid_migration_complete_v2"
        private const val PREF_MIGRATION_VERSION = "migration_version"
        /**
         * Raising this value makes every device with a lower stored version run the migration
         * again, even when the completion flag is already true.
         */
        private const val CURRENT_MIGRATION_VERSION = 2
    }

    /**
     * Performs the migration if needed.
     * This method is idempotent - safe to call multiple times.
     */
    suspend fun performMigration() {
        // Each step that can fail is passed over or ends here before the completion flags are
        // written. A failed run therefore leaves the migration pending, and nothing is thrown to
        // the caller.
        try {
            if (isHybridMigrationComplete()) {
                Timber.d("$TAG: Migration already completed")
                return
            }

            Timber.d("$TAG: Starting migration to hybrid architecture")

            // Step 1: Capture current backup settings in a single read
            val migrationData = captureCurrentSettings()
            hadPendingOldAlarms = hasOldAlarmSystem()

            // Step 2: Cancel existing AlarmManager alarms
            cancelOldAlarms()

            // Step 3: Set up new hybrid scheduling
            setupHybridScheduling(migrationData)

            // Step 4: Mark migration as complete
            markMigrationComplete()

            // Log migration analytics
            logMigrationSuccess(migrationData)

            Timber.d("$TAG: Migration completed successfully")

        } catch (e: Exception) {
            Timber.e(e, "$TAG: Migration failed")
            
            // Log migration failure
            logMigrationFailure(e)
            
            // Don't throw
        }
    }

    /**
     * Checks if migration is needed without performing it.
     */
    suspend fun isMigrationNeeded(): Boolean {
        return try {
            val hybridComplete = getPreferenceUseCase(PREF_HYBRID_MIGRATION_COMPLETE, false).first()
            val migrationVersion = getPreferenceUseCase(PREF_MIGRATION_VERSION, 0).first()
            
            // This is the exact negation of the isHybridMigrationComplete test. Here a read error
            // gives true, so both paths agree that an unknown state needs migrating.
            !hybridComplete || migrationVersion < CURRENT_MIGRATION_VERSION
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking migration status")
            true // Assume migration is needed if we can't check
        }
    }

    /**
     * Captures current backup settings atomically using the centralized BackupPreferenceSyncManager.
     */
    private suspend fun captureCurrentSettings(): MigrationData {
        return try {
            // Use atomic read from centralized sync manager
            val currentState = backupPreferenceSyncManager.getBackupState()
            
            MigrationData(
                smartBackupEnabled = currentState.smartBackupEnabled,
                scheduledBackupEnabled = currentState.scheduledBackupEnabled,
                scheduledHour = currentState.scheduledHour,
                scheduledMinute = currentState.scheduledMinute,
                wifiOnly = currentState.wifiOnlyBackup,
                chargingOnly = currentState.chargingOnlyBackup
            ).also { data ->
                Timber.d("$TAG: Captured settings atomically - Smart: ${data.smartBackupEnabled}, Scheduled: ${data.scheduledBackupEnabled} at ${data.scheduledHour}:${String.format("%02d", data.scheduledMinute)}")
            }
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to capture current settings, using defaults")
            // The migration still completes with default settings, so scheduling then follows
            // MigrationData defaults instead of the user's stored choices.
            MigrationData() // Return defaults if capture fails
        }
    }

    /**
     * Cancels all existing AlarmManager alarms.
     */
    private fun cancelOldAlarms() {
        try {
            Timber.d("$TAG: Cancelling old AlarmManager alarms")
            
            // Cancel all existing alarms
            alarmManagerHelper.cancelBackupAlarms()
            
            // This is a blocking sleep of 100 ms on whatever thread runs performMigration, not a
            // coroutine delay.
            Thread.sleep(100) // Brief pause for alarm cleanup
            
            Timber.d("$TAG: Old alarms cancelled")
        } catch (e: Exception) {
            // Failures are only logged here, so the migration still goes on to set up the hybrid
            // scheduling.
            Timber.e(e, "$TAG: Error cancelling old alarms")
            // Continue with migration even if cancellation fails
        }
    }

    /**
     * Sets up the new hybrid scheduling system based on migrated settings.
     * If no backups were previously enabled and old alarms are still pending, defaults to Smart Backup.
     */
    private suspend fun setupHybridScheduling(migrationData: MigrationData) {
        try {
            Timber.d("$TAG: Setting up hybrid scheduling")

            // Set up smart backup if enabled
            if (migrationData.smartBackupEnabled) {
                Timber.d("$TAG: Enabling smart backup with WorkManager")
                hybridScheduler.scheduleSmartBackup(enabled = true)
            }

            // Set up scheduled backup if enabled
            if (migrationData.scheduledBackupEnabled) {
                Timber.d("$TAG: Setting up scheduled backup with AlarmManager + WorkManager")
                hybridScheduler.scheduleUserDefinedBackup(
                    hour = migrationData.scheduledHour,
                    minute = migrationData.scheduledMinute,
                    enabled = true
                )
            }

            // Default to smart backup if no backups were enabled but the old alarm system has pending alarms
            if (!migrationData.smartBackupEnabled && !migrationData.scheduledBackupEnabled && hadPendingOldAlarms) {
                Timber.d("$TAG: No backups were enabled, atomically enabling smart backup by default")

                // Use centralized backup state management for atomic enablement
                val newState = backupPreferenceSyncManager.enableSmartBackup()
                hybridScheduler.scheduleSmartBackup(enabled = true)
                
                Timber.d("$TAG: ✅ Smart backup enabled atomically - Smart: ${newState.smartBackupEnabled}, Scheduled: ${newState.scheduledBackupEnabled}")
            }

            Timber.d("$TAG: Hybrid scheduling setup complete")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to set up hybrid scheduling")
            // The rethrow stops performMigration before markMigrationComplete, so the flags stay
            // unset and the migration is retried on the next call.
            throw e
        }
    }

    /**
     * Checks whether the old AlarmManager system still has pending alarms.
     */
    private fun hasOldAlarmSystem(): Boolean {
        return try {
            alarmManagerHelper.hasPendingAlarms()
        } catch (e: Exception) {
            // If the check throws, no pending alarms are assumed, and the default Smart Backup
            // enablement is skipped.
            false // If we can't determine, assume no old system
        }
    }

    /**
     * Marks the migration as complete.
     */
    private suspend fun markMigrationComplete() {
        try {
            // The flag is written before the version. If the second write fails, the flag is true
            // but the version stays old, and the next call runs the migration again.
            setPreferenceUseCase(PREF_HYBRID_MIGRATION_COMPLETE, true)
            setPreferenceUseCase(PREF_MIGRATION_VERSION, CURRENT_MIGRATION_VERSION)
            
            Timber.d("$TAG: Migration marked as complete")
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to mark migration as complete")
            throw e
        }
    }

    /**
     * Checks if hybrid migration has been completed.
     */
    private suspend fun isHybridMigrationComplete(): Boolean {
        return try {
            val complete = getPreferenceUseCase(PREF_HYBRID_MIGRATION_COMPLETE, false).first()
            val version = getPreferenceUseCase(PREF_MIGRATION_VERSION, 0).first()
            // Both the flag and the version must agree. A stored version of 1 with the flag true
            // still counts as incomplete, so the migration runs again.
            complete && version >= CURRENT_MIGRATION_VERSION
        } catch (e: Exception) {
            Timber.e(e, "$TAG: Error checking migration status")
            // An unreadable state counts as not migrated, so a read failure leads to another
            // migration run rather than a skipped one.
            false
        }
    }

    /**
     * Resets migration status and cancels all hybrid backups.
     */
    suspend fun resetMigration() {
        try {
            Timber.d("$TAG: Resetting migration status")
            
            // Clearing both values makes the next performMigration run all its steps again.
            setPreferenceUseCase(PREF_HYBRID_MIGRATION_COMPLETE, false)
            setPreferenceUseCase(PREF_MIGRATION_VERSION, 0)
            
            // Clean up any hybrid backups
            hybridScheduler.cancelAllBackups()
            
            Timber.d("$TAG: Migration reset complete")
        } catch (e: Exception) {
            // If a preference write fails here, the hybrid backups are not cancelled and nothing
            // is thrown.
            Timber.e(e, "$TAG: Failed to reset migration")
        }
    }

    /**
     * Logs successful migration for analytics.
     */
    private fun logMigrationSuccess(migrationData: MigrationData) {
        Timber.d("$TAG: Migration analytics - Success")
        Timber.d("$TAG: - Smart backup: ${migrationData.smartBackupEnabled}")
        Timber.d("$TAG: - Scheduled backup: ${migrationData.scheduledBackupEnabled}")
        Timber.d("$TAG: - WiFi only: ${migrationData.wifiOnly}")
        Timber.d("$TAG: - Charging only: ${migrationData.chargingOnly}")
    }

    /**
     * Logs migration failure for analytics and debugging.
     */
    private fun logMigrationFailure(error: Exception) {
        Timber.e("$TAG: Migration analytics - Failure: ${error.message}")
    }
}
