package com.obrono.gcloudbackup.scheduler

import android.app.AlarmManager
import android.content.Context
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.NetworkType
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import timber.log.Timber

@Singleton
class HybridBackupScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    private val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager
) {
    /**
     * This must be set through setBackupServiceManager before it is read. Reading it earlier
     * throws UninitializedPropertyAccessException.
     */
    private lateinit var backupServiceManager: BackupServiceManager
    private val modeSwitchMutex = Mutex()

    companion object {
        private const val TAG = "HybridBackupScheduler"

        // ✅ PRODUCTION INTERVALS
        private const val SMART_BACKUP_INTERVAL_MINUTES = 180L  // 3 hours
        private const val SMART_BACKUP_FLEX_MINUTES = 15L  // 15 minutes
        // This is the interval plus two flex windows: 180 + 2 × 15 = 210 minutes. Here it is only
        // logged.
        private const val SMART_BACKUP_OVERDUE_MINUTES = 180L + (2 * 15L)  // 3 hours + 30 min
        // Work Tags
        const val TAG_SMART_BACKUP = "smart_backup"
        const val TAG_SCHEDULED_BACKUP = "scheduled_backup"
        const val TAG_USER_BACKUP = "user_backup"

        // AlarmManager request codes
        const val SCHEDULED_BACKUP_ALARM_CODE = 2001
        const val MISSED_BACKUP_CHECK_CODE = 2002

        // Alarm actions
        const val ACTION_SCHEDULED_BACKUP = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
        const val ACTION_CHECK_MISSED_BACKUP = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"

        // Preference keys
        private const val PREF_LAST_SMART_BACKUP = "last_smart_backup_time"
        private const val PREF_LAST_SCHEDULED_BACKUP = "last_scheduled_backup_time"
    }

    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * The class is a singleton, so this runs once per process when the instance is first created.
     */
    init {
        logBackupConfiguration()
    }

    fun setBackupServiceManager(manager: BackupServiceManager) {
        this.backupServiceManager = manager
    }
    private fun logBackupConfiguration() {
        Timber.i("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
        Timber.i("HybridBackupScheduler: Backup Configuration (RELEASE BUILD)")
        Timber.i("HybridBackupScheduler: Smart Backup Interval: $SMART_BACKUP_INTERVAL_MINUTES minutes")
        Timber.i("HybridBackupScheduler: Smart Backup Flex Window: $SMART_BACKUP_FLEX_MINUTES minutes")
        Timber.i("HybridBackupScheduler: Overdue Threshold: $SMART_BACKUP_OVERDUE_MINUTES minutes")
        Timber.i("HybridBackupScheduler: ✅ Using PRODUCTION intervals (3 hours)")
        Timber.i("\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550\u2550")
    }

    /**
     * Schedule smart backup (3-hour periodic sync), or cancel it when disabled.
     *
     * @param isUserInitiatedStop If true, indicates user manually stopped service
     *                            and the initial delay will be set to a full interval (3h)
     *                            to respect user's deferred backup request
     * @param isAppStartup If true, use UPDATE policy to preserve existing schedule
     */
    suspend fun scheduleSmartBackup(
        enabled: Boolean,
        isUserInitiatedStop: Boolean = false,
        isAppStartup: Boolean = false
    ) {
        // When disabled, this returns before reading any preferences or checkpoints.
        if (!enabled) {
            // This unique name must match the one used in enqueueUniquePeriodicWork, or disabling
            // will not cancel the scheduled work.
            workManager.cancelUniqueWork("smart_backup_periodic")
            Timber.d("HybridBackupScheduler: Smart backup disabled")
            return
        }

        try {
            Timber.d("HybridBackupScheduler: Scheduling smart backup - " +
                    "Interval: $SMART_BACKUP_INTERVAL_MINUTES min, " +
                    "Flex: $SMART_BACKUP_FLEX_MINUTES min")

            // The Wi-Fi preference defaults to true, so an unset preference requires an unmetered
            // network. Charging is not required unless it is set.
            val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
            val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
            val batteryNotLow = true

            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .setRequiresCharging(chargingOnly)
                .setRequiresBatteryNotLow(batteryNotLow)
                .build()

            // Check if checkpoint exists for mid-backup resume
            val hasCheckpoint = checkpointManager.hasCheckpoint("smart")

            Timber.e("HybridBackupScheduler: DEBUG - Creating PeriodicWorkRequest with:")
            Timber.e("HybridBackupScheduler: DEBUG - repeatInterval = $SMART_BACKUP_INTERVAL_MINUTES minutes")
            Timber.e("HybridBackupScheduler: DEBUG - flexTimeInterval = $SMART_BACKUP_FLEX_MINUTES minutes")
            Timber.e("HybridBackupScheduler: DEBUG - repeatInterval in ms = ${TimeUnit.MINUTES.toMillis(SMART_BACKUP_INTERVAL_MINUTES)}")
            Timber.e("HybridBackupScheduler: DEBUG - flexTimeInterval in ms = ${TimeUnit.MINUTES.toMillis(SMART_BACKUP_FLEX_MINUTES)}")

            // Initial delay: a full interval (3h) unless this is an app startup
            // without a user-initiated stop, in which case start soon (1 min)
            val initialDelay = when {
                // Only an app startup without a user stop gets the 1-minute delay. A user stop, or
                // any call that is not an app startup, waits a full interval:
                // isUserInitiatedStop=true gives 180, isAppStartup=false gives 180, and
                // isAppStartup=true alone gives 1.
                isUserInitiatedStop -> SMART_BACKUP_INTERVAL_MINUTES  // 3h - respect user's deferred backup
                !isAppStartup -> SMART_BACKUP_INTERVAL_MINUTES
                else -> 1L  // 1 min on app startup
            }

            // The checkpoint flag is fixed into the input data when the request is built. Every
            // periodic run sees this same value until the work is enqueued again.
            val smartBackupWork = PeriodicWorkRequestBuilder<BackupWorker>(
                repeatInterval = SMART_BACKUP_INTERVAL_MINUTES,
                repeatIntervalTimeUnit = TimeUnit.MINUTES,

            )
                .setInitialDelay(initialDelay, TimeUnit.MINUTES)
                .setConstraints(constraints)
                .setBackoffCriteria(
                    BackoffPolicy.EXPONENTIAL,
                    10000L,
                    TimeUnit.MILLISECONDS
                )
                .addTag(TAG_SMART_BACKUP)
                .setInputData(workDataOf(
                    "backup_type" to "smart",
                    "resume_from_checkpoint" to hasCheckpoint
                ))
                .build()

            // Log the actual WorkRequest for debugging
            Timber.e("HybridBackupScheduler: DEBUG - WorkRequest ID: ${smartBackupWork.id}")
            Timber.e("HybridBackupScheduler: DEBUG - WorkRequest Tags: ${smartBackupWork.tags}")
            Timber.e("HybridBackupScheduler: DEBUG - Current time: ${System.currentTimeMillis()}")
            Timber.e("HybridBackupScheduler: DEBUG - Initial delay: $initialDelay minutes")
            Timber.e("HybridBackupScheduler: DEBUG - Expected first run: in $initialDelay minute(s)")

            // Use different policy based on context
            // - CANCEL_AND_REENQUEUE: When user switches modes (intentional reset)
            // - UPDATE: When app starts up (preserve existing schedule)
            val policy = if (isAppStartup) {
                Timber.d("HybridBackupScheduler: Using UPDATE policy for app startup to preserve existing schedule")
                // UPDATE changes the pending work in place rather than replacing it, so an
                // existing schedule keeps its timing across app restarts.
                ExistingPeriodicWorkPolicy.UPDATE
            } else {
                Timber.d("HybridBackupScheduler: Using CANCEL_AND_REENQUEUE policy for mode switching")
                // CANCEL_AND_REENQUEUE cancels any running or pending instance and starts timing
                // again from now, using the new initial delay.
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            }

            workManager.enqueueUniquePeriodicWork(
                "smart_backup_periodic",
                policy,
                smartBackupWork
            )

            val delayMsg = if (isUserInitiatedStop) {
                "3 hours (user deferred)"
            } else {
                "5 minutes"
            }
            Timber.d("HybridBackupScheduler: Smart backup scheduled (every 3 hours with $delayMsg initial delay)")

            // This is written only after the enqueue returns. If anything above throws, the flag
            // is left unchanged.
            setPreferenceUseCase("smart_backup_enabled", true)

        } catch (e: Exception) {
            // The failure is logged and swallowed, so callers get no signal that scheduling did
            // not happen.
            Timber.e(e, "HybridBackupScheduler: Failed to schedule smart backup")
        }
    }

}
