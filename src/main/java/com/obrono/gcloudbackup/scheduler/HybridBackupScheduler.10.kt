package com.obrono.gcloudbackup.scheduler

import android.content.Context
import androidx.work.WorkInfo
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.withTimeout
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val getPreferenceUseCase: GetPreferenceUseCase
) {

    /**
     * Log current WorkManager state, with a timeout on each work query
     */
    suspend fun logCurrentWorkManagerState(context: String = "") {
        try {
            // An empty context string leaves every log line without a bracketed prefix.
            val logPrefix = if (context.isNotEmpty()) "[$context] " else ""
            Timber.d("$TAG: ${logPrefix}=== WorkManager State Verification ===")

            // Get all backup-related work types with timeout
            val smartWorks = try {
                // Each query gets its own 5 s cap, so a stalled WorkManager delays this method by
                // at most about 15 s. first() takes only the current snapshot of the ongoing flow.
                withTimeout(5000L) {
                    // The String parameter named context shadows the injected Context, so the
                    // qualified receiver is needed to pass the Context here.
                    querySmartWorks(this@HybridBackupScheduler.context).first()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("$TAG: ${logPrefix}Timeout querying smart works for logging")
                emptyList()
            }

            val userWorks = try {
                withTimeout(5000L) {
                    queryUserWorks(this@HybridBackupScheduler.context).first()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("$TAG: ${logPrefix}Timeout querying user works for logging")
                emptyList()
            }

            val scheduledWorks = try {
                withTimeout(5000L) {
                    queryScheduledWorks(this@HybridBackupScheduler.context).first()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("$TAG: ${logPrefix}Timeout querying scheduled works for logging")
                emptyList()
            }

            Timber.d("$TAG: ${logPrefix}Smart backup jobs: ${smartWorks.size}")
            Timber.d("$TAG: ${logPrefix}User backup jobs: ${userWorks.size}")
            Timber.d("$TAG: ${logPrefix}Scheduled backup jobs: ${scheduledWorks.size}")

            // Log smart work info
            if (smartWorks.isEmpty()) {
                Timber.d("$TAG: ${logPrefix}✅ No Smart backup jobs found")
            } else {
                Timber.d("$TAG: ${logPrefix}Smart Backup Jobs Detail:")
                smartWorks.forEachIndexed { index, info ->
                    Timber.d("$TAG: ${logPrefix}  Smart Job #${index + 1}:")
                    Timber.d("$TAG: ${logPrefix}    ID: ${info.id}")
                    Timber.d("$TAG: ${logPrefix}    State: ${info.state}")
                    Timber.d("$TAG: ${logPrefix}    Tags: ${info.tags}")
                    Timber.d("$TAG: ${logPrefix}    Run Attempt: ${info.runAttemptCount}")

                    // Special warnings
                    if (info.state == WorkInfo.State.ENQUEUED) {
                        Timber.d("$TAG: ${logPrefix}    ⚠️ PERIODIC SMART BACKUP JOB IS STILL ACTIVE!")
                    }
                }
            }

            // Log user work info
            if (userWorks.isEmpty()) {
                Timber.d("$TAG: ${logPrefix}✅ No User backup jobs found")
            } else {
                Timber.d("$TAG: ${logPrefix}User Backup Jobs Detail:")
                userWorks.forEachIndexed { index, info ->
                    Timber.d("$TAG: ${logPrefix}  User Job #${index + 1}: ID=${info.id}, State=${info.state}")
                }
            }

            // Log scheduled work info
            if (scheduledWorks.isEmpty()) {
                Timber.d("$TAG: ${logPrefix}✅ No Scheduled backup execution jobs found")
            } else {
                Timber.d("$TAG: ${logPrefix}Scheduled Backup Jobs Detail:")
                scheduledWorks.forEachIndexed { index, info ->
                    Timber.d("$TAG: ${logPrefix}  Scheduled Job #${index + 1}: ID=${info.id}, State=${info.state}")
                }
            }

            // Check for inconsistencies
            val smartEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
            val scheduledEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()

            Timber.d("$TAG: ${logPrefix}Expected State:")
            Timber.d("$TAG: ${logPrefix}  Smart backup enabled: $smartEnabled")
            Timber.d("$TAG: ${logPrefix}  Scheduled backup enabled: $scheduledEnabled")

            // Validate smart backup consistency
            if (smartEnabled && smartWorks.isEmpty()) {
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Smart backup enabled but no WorkManager jobs found!")
            }
            // Only ENQUEUED counts as active in these checks, so RUNNING or finished jobs never
            // trigger them.
            if (!smartEnabled && smartWorks.any { it.state == WorkInfo.State.ENQUEUED }) {
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Smart backup disabled but active WorkManager jobs found!")
            }

            // Validate scheduled backup consistency (should use AlarmManager only)
            if (scheduledEnabled && scheduledWorks.any { it.state == WorkInfo.State.ENQUEUED }) {
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Scheduled backup enabled but WorkManager execution jobs are active (should use AlarmManager only)!")
            }

            Timber.d("$TAG: ${logPrefix}=== End WorkManager State Verification ===")

        } catch (e: Exception) {
            // Any other failure is only logged, and no Exception escapes to the caller.
            Timber.e(e, "$TAG: Failed to log WorkManager state")
        }
    }

    companion object {
        private const val TAG = "HybridBackupScheduler"
    }
}
