package com.obrono.gcloudbackup.scheduler

import android.content.Context
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import timber.log.Timber

/**
 * Singleton, so every caller shares one modeSwitchMutex and mode switches never overlap across the
 * app.
 */
@Singleton
class HybridBackupScheduler @Inject constructor(
        private val context: Context,
        private val setPreferenceUseCase: SetPreferenceUseCase
) {

    // BackupServiceManager instance - set after construction
    private lateinit var backupServiceManager: BackupServiceManager

    // Mutex to prevent race conditions during mode switching
    private val modeSwitchMutex = Mutex()

    /** Switch from Scheduled to Smart Backup with comprehensive error handling */
    suspend fun switchFromScheduledToSmart() {
        // Mode switches run one at a time. The Mutex is not reentrant, so calling this from inside
        // the lock would suspend forever. The lock is released even when the body throws.
        modeSwitchMutex.withLock {
            Timber.d(
                    "HybridBackupScheduler: ==================== MODE SWITCH START ===================="
            )
            Timber.d("HybridBackupScheduler: Switching from SCHEDULED to SMART backup")
            Timber.d(
                    "HybridBackupScheduler: Mode switch mutex acquired - ensuring atomic operation"
            )

            try {
                // Pre-switch logging
                logCurrentWorkManagerState("BEFORE_SCHEDULED_TO_SMART")

                // Step 1: Stop any running backup service
                Timber.d("HybridBackupScheduler: Step 1: Stopping any running backup service")
                // backupServiceManager is lateinit. If it is read before being assigned, this
                // throws and the error path below logs and rethrows it.
                backupServiceManager.stopBackupService(
                        context,
                        "Mode switch: Scheduled -> Smart"
                )

                // Step 2: Cancel all existing scheduled work with verification
                Timber.d(
                        "HybridBackupScheduler: Step 2: Cancelling all existing WorkManager jobs with verification"
                )
                // Old work is cancelled before the preferences change and before smart work is
                // queued, so the new job is never cancelled by this sweep.
                cancelAllBackupsWithVerification()

                // Step 3: Update preferences atomically
                Timber.d("HybridBackupScheduler: Step 3: Updating preferences atomically")
                setPreferenceUseCase("scheduled_backup_enabled", false)
                setPreferenceUseCase("smart_backup_enabled", true)
                Timber.d("HybridBackupScheduler: Preferences updated - Smart: true, Scheduled: false")

                // Step 4: Schedule smart backup
                Timber.d(
                        "HybridBackupScheduler: Step 4: Scheduling smart backup with WorkManager"
                )
                scheduleSmartBackup(true)

                // Post-switch logging
                logCurrentWorkManagerState("AFTER_SCHEDULED_TO_SMART")

                Timber.d(
                        "HybridBackupScheduler: ✅ Mode switch completed successfully (Scheduled -> Smart)"
                )
                Timber.d(
                        "HybridBackupScheduler: ==================== MODE SWITCH COMPLETE ===================="
                )
            } catch (e: Exception) {
                Timber.e(e, "HybridBackupScheduler: ❌ Error during mode switch (Scheduled -> Smart)")
                logCurrentWorkManagerState("ERROR_SCHEDULED_TO_SMART")
                // Steps already done are not rolled back before the exception reaches the caller.
                throw e // Re-throw to the caller
            }
        }
    }

}
