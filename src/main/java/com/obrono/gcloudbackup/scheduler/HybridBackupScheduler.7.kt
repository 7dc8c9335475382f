package com.obrono.gcloudbackup.scheduler

import androidx.work.WorkInfo
import androidx.work.WorkManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import timber.log.Timber

/**
 * One shared instance, so every caller inspects and reschedules the same "smart_backup_periodic"
 * unique work.
 */
@Singleton
class HybridBackupScheduler @Inject constructor(
    @PublishedApi internal val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {

    /**
     * Validates that smart backup periodic work exists and is in a healthy state.
     * Automatically reschedules if work is cancelled, failed, or missing.
     * Called on app startup.
     * Triggers a backup after rescheduling, or when the last backup is overdue.
     */
    suspend fun validateAndFixSmartBackupSchedule() {
        try {
            // Check if smart backup is enabled
            val isEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
            // When disabled, existing work is left alone; nothing is cancelled or rescheduled.
            if (!isEnabled) {
                Timber.d("HybridBackupScheduler: Smart backup is disabled, skipping validation")
                return
            }

            Timber.d("HybridBackupScheduler: Validating smart backup schedule...")

            // Query for periodic smart backup work by its unique name
            Timber.d("HybridBackupScheduler: Looking for periodic work with unique name: smart_backup_periodic")
            val workInfos = try {
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying smart backup schedule, will reschedule")
                // A timed-out query counts as "no work found", so a slow WorkManager leads to a
                // full cancel and reschedule.
                emptyList()
            }

            Timber.d("HybridBackupScheduler: Found ${workInfos.size} work instances for smart backup")
            workInfos.forEachIndexed { index, workInfo ->
                Timber.d("HybridBackupScheduler: Work #$index - ID: ${workInfo.id}, State: ${workInfo.state}, Tags: ${workInfo.tags}")
            }

            // Check if we have valid work instances
            // Periodic work should be ENQUEUED (waiting for next run) or RUNNING (currently executing)
            val needsRescheduling = when {
                workInfos.isEmpty() -> {
                    Timber.w("HybridBackupScheduler: ❌ CRITICAL: No smart backup periodic work found at all - needs immediate scheduling")
                    Timber.w("HybridBackupScheduler: Expected work name: smart_backup_periodic")
                    true
                }
                // Must stay after the isEmpty branch: all() is true for an empty list, so swapping
                // the order would report missing work as "all failed/cancelled".
                workInfos.all { it.state == WorkInfo.State.FAILED || it.state == WorkInfo.State.CANCELLED } -> {
                    Timber.w("HybridBackupScheduler: ❌ All smart backup work instances are failed/cancelled, needs rescheduling")
                    workInfos.forEach { workInfo ->
                        Timber.w("HybridBackupScheduler: Failed/Cancelled work - ID: ${workInfo.id}, State: ${workInfo.state}")
                    }
                    true
                }
                else -> {
                    // Check if there's at least one ENQUEUED or RUNNING work
                    val activeWork = workInfos.find {
                        (it.state == WorkInfo.State.ENQUEUED || it.state == WorkInfo.State.RUNNING) &&
                        it.tags.contains("smart_backup")
                    }
                    if (activeWork != null) {
                        val stateMsg = if (activeWork.state == WorkInfo.State.RUNNING) {
                            "RUNNING periodic smart backup work (currently executing)"
                        } else {
                            "ENQUEUED periodic smart backup work (waiting for next run)"
                        }
                        Timber.d("HybridBackupScheduler: ✅ Found $stateMsg - ID: ${activeWork.id}")
                        false
                    } else {
                        Timber.w("HybridBackupScheduler: ❌ No ENQUEUED or RUNNING periodic smart backup work found in periodic namespace")
                        Timber.w("HybridBackupScheduler: Available work states: ${workInfos.map { "${it.id}:${it.state}" }}")
                        
                        // BUT: Don't reschedule if we have active smart backup work in regular namespace (immediate backups)
                        // That would cancel the running work by tag!
                        val tagWorkInfos = try {
                            kotlinx.coroutines.withTimeout(2000) {
                                workManager.getWorkInfosByTag("smart_backup").get()
                            }
                        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                            Timber.w("HybridBackupScheduler: Timeout querying smart backup by tag")
                            // A timeout here also counts as "no active work", so the reschedule
                            // path below goes ahead and cancels everything tagged "smart_backup".
                            emptyList()
                        }
                        
                        val hasActiveWork = tagWorkInfos.any { 
                            it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
                        }
                        
                        if (hasActiveWork) {
                            val activeWork = tagWorkInfos.find { 
                                it.state == WorkInfo.State.RUNNING || it.state == WorkInfo.State.ENQUEUED 
                            }
                            Timber.d("HybridBackupScheduler: ✅ Found RUNNING/ENQUEUED smart backup work by tag - ID: ${activeWork?.id}, State: ${activeWork?.state}")
                            Timber.d("HybridBackupScheduler: This is likely an immediate (one-time) backup - will NOT reschedule to avoid cancellation")
                            false
                        } else {
                            Timber.w("HybridBackupScheduler: No active smart backup work found in either namespace - needs rescheduling")
                            Timber.w("HybridBackupScheduler: All tagged work states: ${tagWorkInfos.map { "${it.id}:${it.state}" }}")
                            true
                        }
                    }
                }
            }

            if (needsRescheduling) {
                Timber.i("HybridBackupScheduler: 🔄 Rescheduling smart backup due to validation failure")
                
                Timber.d("HybridBackupScheduler: Cancelling existing smart backup work only...")
                // This runs only when neither query found RUNNING or ENQUEUED tagged work, so the
                // cancel-by-tag below clears FAILED or CANCELLED leftovers rather than a live
                // backup.
                workManager.cancelUniqueWork("smart_backup_periodic")
                // Also cancel any work with smart backup tag to ensure clean state
                workManager.cancelAllWorkByTag("smart_backup")
                
                // Small delay to ensure cancellation completes
                kotlinx.coroutines.delay(1000)
                
                Timber.d("HybridBackupScheduler: Creating new periodic smart backup schedule...")
                // Reschedule with smart defaults
                scheduleSmartBackup(
                    requiresWifi = true,
                    requiresBatteryNotLow = true
                )

                // Give WorkManager a moment to enqueue the work
                kotlinx.coroutines.delay(2000)
                
                // Verify work was actually scheduled
                val verifyWorkInfos = try {
                    kotlinx.coroutines.withTimeout(5000) {
                        workManager.getWorkInfosForUniqueWork("smart_backup_periodic").get()
                    }
                } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: Timeout verifying rescheduled work")
                    emptyList()
                }
                
                // The immediate backup fires only when verification sees at least one instance. A
                // timeout or an empty result after rescheduling logs an error and skips it.
                if (verifyWorkInfos.isEmpty()) {
                    Timber.e("HybridBackupScheduler: ❌ FAILED to reschedule smart backup - no work instances found after scheduling")
                } else {
                    Timber.i("HybridBackupScheduler: ✅ Smart backup successfully rescheduled - ${verifyWorkInfos.size} work instances")
                    verifyWorkInfos.forEach { workInfo ->
                        Timber.d("HybridBackupScheduler: New work - ID: ${workInfo.id}, State: ${workInfo.state}, Tags: ${workInfo.tags}")
                    }
                    // Run a backup right away after rescheduling
                    Timber.d("HybridBackupScheduler: Triggering immediate backup on app startup for Smart mode")
                    triggerImmediateSmartBackup()
                }
            } else {
                Timber.d("HybridBackupScheduler: ✅ Smart backup schedule validation passed")
                
                // Check if backup is overdue since last run
                // If healthy but overdue, trigger immediate backup
                // Work stays scheduled for future, just run NOW to catch up
                val lastBackupTime = getPreferenceUseCase("last_smart_backup_time", 0L).first()
                val now = System.currentTimeMillis()
                // If the stored time is ahead of the clock, the difference is negative and no
                // catch-up backup is triggered.
                val timeSinceLastBackup = now - lastBackupTime
                
                if (timeSinceLastBackup > TimeUnit.MINUTES.toMillis(SMART_BACKUP_OVERDUE_MINUTES)) {
                    // Integer division truncates. For example, 5,459,999 ms / 1000 / 60 = 90
                    // minutes, not 91.
                    val overdueMinutes = timeSinceLastBackup / 1000 / 60
                    Timber.d("HybridBackupScheduler: Smart backup is overdue (last run: $overdueMinutes minutes ago)")
                    Timber.d("HybridBackupScheduler: Triggering immediate backup on app startup")
                    triggerImmediateSmartBackup()
                }
                // If last backup was recent, just ensure work stays scheduled
                // No action needed - WorkManager will handle next scheduled run
            }

        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Error during smart backup schedule validation")
        }
    }

}
