package com.obrono.gcloudbackup.scheduler

import android.content.Context
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.await
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * Singleton, so all callers share one WorkManager instance obtained from the injected context.
 */
@Singleton
class HybridBackupScheduler @Inject constructor(
    private val context: Context
) {
    private val workManager = WorkManager.getInstance(context)
    
    /**
     * Cancels all backup work, then polls the three tags until every job is in a finished state or
     * the check budget runs out. Exceptions are logged here and not rethrown to the caller.
     */
    suspend fun cancelAllBackupsWithVerification() {
        try {
            Timber.d("HybridBackupScheduler: Starting verified cancellation of all backups")
            
            // Get list of all scheduled work before cancellation, each query with its own timeout
            val smartWorks: List<WorkInfo> = try {
                // Each tag has its own timeout, so one slow query does not hide the results for
                // the other tags.
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("smart_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying smart work before cancellation")
                // These lists are only logged, so an empty list on timeout does not change what
                // gets cancelled.
                emptyList()
            }
            val userWorks: List<WorkInfo> = try {
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("user_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying user work before cancellation")
                emptyList()
            }
            val scheduledWorks: List<WorkInfo> = try {
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("scheduled_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying scheduled work before cancellation")
                emptyList()
            }
            
            // Debug: Log all work states before cancellation
            Timber.d("HybridBackupScheduler: Before cancellation - Smart: ${smartWorks.size} jobs, User: ${userWorks.size} jobs, Scheduled: ${scheduledWorks.size} jobs")
            smartWorks.forEach { work ->
                Timber.d("HybridBackupScheduler: Smart work before cancellation - ID: ${work.id}, State: ${work.state}, Tags: ${work.tags}")
            }
            
            // Cancel backups
            cancelAllBackups()
            
            // Wait and verify cancellation with progress monitoring
            val maxChecks = 10
            val checkInterval = 500L // Check every 500ms
            var checkCount = 0
            
            while (checkCount < maxChecks) {
                // The delay comes before the first query, so cancellation gets 500ms to take
                // effect before the first check.
                delay(checkInterval)
                checkCount++
                
                // Check if all works are cancelled, each query with its own timeout
                val currentSmartWorks: List<WorkInfo> = try {
                    withTimeout(5000) {
                        workManager.getWorkInfosByTag("smart_backup").await()
                    }
                } catch (e: TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: Timeout during cancellation verification check #$checkCount")
                    emptyList()
                }
                val currentUserWorks: List<WorkInfo> = try {
                    withTimeout(5000) {
                        workManager.getWorkInfosByTag("user_backup").await()
                    }
                } catch (e: TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: Timeout during cancellation verification check #$checkCount")
                    emptyList()
                }
                val currentScheduledWorks: List<WorkInfo> = try {
                    withTimeout(5000) {
                        workManager.getWorkInfosByTag("scheduled_backup").await()
                    }
                } catch (e: TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: Timeout during cancellation verification check #$checkCount")
                    emptyList()
                }
                
                // Debug: Log current work states
                Timber.d("HybridBackupScheduler: Cancellation check #$checkCount - Smart: ${currentSmartWorks.size} jobs, User: ${currentUserWorks.size} jobs, Scheduled: ${currentScheduledWorks.size} jobs")
                currentSmartWorks.forEach { work ->
                    Timber.d("HybridBackupScheduler: Smart work state check - ID: ${work.id}, State: ${work.state}")
                }
                currentUserWorks.forEach { work ->
                    Timber.d("HybridBackupScheduler: User work state check - ID: ${work.id}, State: ${work.state}")
                }
                currentScheduledWorks.forEach { work ->
                    Timber.d("HybridBackupScheduler: Scheduled work state check - ID: ${work.id}, State: ${work.state}")
                }
                
                // A query that timed out gives an empty list, and all() on an empty list is true,
                // so that tag counts as cancelled for this check.
                val smartCancelled = currentSmartWorks.all { it.state.isFinished }
                val userCancelled = currentUserWorks.all { it.state.isFinished }
                val scheduledCancelled = currentScheduledWorks.all { it.state.isFinished }
                
                if (smartCancelled && userCancelled && scheduledCancelled) {
                    // The elapsed time counts only the delays. For example, success on check 3
                    // logs 3 × 500 = 1500ms, even if the queries took longer.
                    Timber.d("HybridBackupScheduler: ✅ All backup jobs successfully cancelled after ${checkCount * checkInterval}ms")
                    return
                }
                
                Timber.d("HybridBackupScheduler: Still waiting for cancellation to complete... ($checkCount/$maxChecks)")
            }
            
            // Ten checks at 500ms give 5000ms of delay. Each check can also spend up to 3 × 5000ms
            // in queries, so the real wait can be far longer.
            Timber.w("HybridBackupScheduler: ⚠️ Backup cancellation verification timed out after ${maxChecks * checkInterval}ms")
            
            // Log remaining works, each query with its own timeout
            val remainingSmartWorks: List<WorkInfo> = try {
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("smart_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying final smart work state")
                emptyList()
            }
            val remainingUserWorks: List<WorkInfo> = try {
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("user_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying final user work state")
                emptyList()
            }
            val remainingScheduledWorks: List<WorkInfo> = try {
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("scheduled_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying final scheduled work state")
                emptyList()
            }
            
            // Debug: Log final state
            Timber.w("HybridBackupScheduler: Final state - Smart: ${remainingSmartWorks.size} jobs, User: ${remainingUserWorks.size} jobs, Scheduled: ${remainingScheduledWorks.size} jobs")
            // Only the smart-backup jobs are listed one by one. User and scheduled jobs appear
            // only in the counts above.
            remainingSmartWorks.forEach { work ->
                Timber.w("HybridBackupScheduler: Remaining smart work - ID: ${work.id}, State: ${work.state}")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel all backups with verification")
        }
    }
}
