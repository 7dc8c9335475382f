package com.obrono.gcloudbackup.scheduler

import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.worker.BackupWorker
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    private val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager
) {
    
    companion object {
        // Smart backup — WorkManager
        private const val SMART_BACKUP_WORK = "smart_backup_periodic"
        private const val SMART_BACKUP_TAG = "smart_backup"
        
        // Scheduled backup — AlarmManager
        private const val SCHEDULED_BACKUP_TAG = "scheduled_backup"
    }
    
    /**
     * Cancel smart backup only.
     * Scheduled (alarm) backup is left untouched.
     */
    fun cancelSmartBackup() {
        // Cancelling by name removes the unique chain, and cancelling by tag also removes tagged
        // smart work under other names.
        workManager.cancelUniqueWork(SMART_BACKUP_WORK)
        workManager.cancelAllWorkByTag(SMART_BACKUP_TAG)
        Timber.d("HybridBackupScheduler: Smart backup cancelled")
    }
    
    /**
     * Cancel scheduled backup only.
     * Smart backup is left untouched.
     */
    fun cancelScheduledBackup() {
        // The alarm and any tagged WorkManager work are separate, so both are cancelled.
        cancelScheduledBackupAlarm()
        workManager.cancelAllWorkByTag(SCHEDULED_BACKUP_TAG)
        Timber.d("HybridBackupScheduler: Scheduled backup cancelled")
    }

    /**
     * Get backup status including checkpoint information
     */
    suspend fun getBackupStatus(): BackupStatus {
        // Each query is bounded by a timeout; on timeout it counts as no work
        val smartWorkInfo = try {
            kotlinx.coroutines.withTimeout(5000) {
                workManager.getWorkInfosForUniqueWork(SMART_BACKUP_WORK).get()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying smart backup status")
            // A timed-out query yields an empty list, so that backup type reports not running.
            emptyList()
        }
        
        val scheduledWorkInfo = try {
            kotlinx.coroutines.withTimeout(5000) {
                workManager.getWorkInfosByTag(SCHEDULED_BACKUP_TAG).get()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying scheduled backup status")
            emptyList()
        }
        
        val userWorkInfo = try {
            kotlinx.coroutines.withTimeout(5000) {
                // "user_backup" is a literal tag, not a constant of this class.
                workManager.getWorkInfosByTag("user_backup").get()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying user backup status")
            emptyList()
        }
        
        // Only RUNNING counts. ENQUEUED or BLOCKED work reports false.
        val smartRunning = smartWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        val scheduledRunning = scheduledWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        val userRunning = userWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        
        // Check for checkpoints
        val hasSmartCheckpoint = checkpointManager.hasCheckpoint("smart")
        val hasScheduledCheckpoint = checkpointManager.hasCheckpoint("scheduled")
        val hasUserCheckpoint = checkpointManager.hasCheckpoint("user")
        
        return BackupStatus(
            smartBackupRunning = smartRunning,
            scheduledBackupRunning = scheduledRunning,
            userBackupRunning = userRunning,
            hasSmartCheckpoint = hasSmartCheckpoint,
            hasScheduledCheckpoint = hasScheduledCheckpoint,
            hasUserCheckpoint = hasUserCheckpoint
        )
    }
    
    /**
     * Trigger immediate smart backup on app startup if:
     * - No backup is currently running or pending
     */
    private suspend fun triggerImmediateSmartBackup() {
        // Any exception is logged and swallowed, so the caller never sees a failure.
        try {
            // Check if smart backup is already scheduled or running
            val smartWorkInfo = try {
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosForUniqueWork(SMART_BACKUP_WORK).get()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                // On timeout the list is empty, so the skip check passes. KEEP still stops a
                // second request under the same unique name.
                Timber.w("HybridBackupScheduler: Timeout querying smart work, proceeding with immediate backup")
                emptyList()
            }
            
            val userWorkInfo = try {
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosByTag("user_backup").get()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying user work, proceeding with immediate backup")
                emptyList()
            }
            
            // Check if work is actively running OR (enqueued and already started before)
            val smartActive = smartWorkInfo.any { 
                // A request counts as active when it runs or waits for a retry after an earlier
                // attempt. A fresh ENQUEUED request that never started passes this check, and the
                // KEEP policy below then leaves it in place.
                it.state == WorkInfo.State.RUNNING || 
                (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0)
            }
            // User backup blocks only while RUNNING. Queued or blocked user work does not stop the
            // immediate smart run.
            val userRunning = userWorkInfo.any { it.state == WorkInfo.State.RUNNING }
            
            if (smartActive || userRunning) {
                Timber.d("HybridBackupScheduler: Skipping immediate backup - backup already running or pending")
                return
            }
            
            // Enqueue immediate smart backup WITHOUT replacing periodic schedule
            Timber.d("HybridBackupScheduler: Triggering immediate Smart backup on app startup")
            
            val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
            val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
            
            // Defaults are Wi-Fi only (UNMETERED) and no charging requirement. A not-low battery
            // is always required.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(
                    if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED
                )
                .setRequiresCharging(chargingOnly)
                .setRequiresBatteryNotLow(true)
                .build()
            
            // Check if there's a checkpoint to resume from
            val hasCheckpoint = checkpointManager.hasCheckpoint("smart")
            
            // Exponential backoff from 10 seconds, the WorkManager minimum: retries wait about 10
            // s, 20 s, 40 s and so on.
            val immediateWork = OneTimeWorkRequestBuilder<BackupWorker>()
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10_000,
                    TimeUnit.MILLISECONDS
                )
                .addTag(SMART_BACKUP_TAG)
                .addTag("smart_backup_immediate")
                .setInputData(
                    workDataOf(
                        "backup_type" to "smart",
                        "resume_from_checkpoint" to hasCheckpoint
                    )
                )
                .build()
            
            // Enqueue with KEEP policy to avoid duplicate scheduling
            // This won't affect existing work under the same name
            workManager.enqueueUniqueWork(
                SMART_BACKUP_WORK,
                ExistingWorkPolicy.KEEP, // Don't replace if already exists
                immediateWork
            )
            
            Timber.d("HybridBackupScheduler: ✅ Immediate Smart backup enqueued successfully")
            
            // Record this as the last backup time
            setPreferenceUseCase("last_smart_backup_time", System.currentTimeMillis())
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to trigger immediate Smart backup")
        }
    }
    
    /**
     * Data class for backup status information
     */
    data class BackupStatus(
        val smartBackupRunning: Boolean,
        val scheduledBackupRunning: Boolean,
        val userBackupRunning: Boolean,
        val hasSmartCheckpoint: Boolean,
        val hasScheduledCheckpoint: Boolean,
        val hasUserCheckpoint: Boolean
    ) {
        /**
         * Running state and checkpoints are independent. A checkpoint can exist while nothing
         * runs.
         */
        fun isAnyBackupRunning(): Boolean = 
            smartBackupRunning || scheduledBackupRunning || userBackupRunning
        
        fun hasAnyCheckpoint(): Boolean = 
            hasSmartCheckpoint || hasScheduledCheckpoint || hasUserCheckpoint
    }
}
