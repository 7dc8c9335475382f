/*
 * Runs automatic backups in two ways: WorkManager periodic work for a backup every three hours,
 * and an AlarmManager broadcast for a daily backup at a time the user picks. One-time WorkManager
 * requests serve as fallbacks and catch-up runs. The enabled flags, the chosen hour and minute,
 * and last-run times are kept in preferences, and the startup checks compare them with what
 * WorkManager and AlarmManager actually hold. A backup starts through BackupServiceManager's
 * chained execution first, and a BackupWorker request is enqueued directly only when that returns
 * false. Mode switches share one Mutex so that cancelling, saving preferences and rescheduling
 * happen as one unit.
 */
package com.obrono.gcloudbackup.scheduler

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import androidx.concurrent.futures.await
import androidx.work.BackoffPolicy
import androidx.work.Constraints
import androidx.work.Data
import androidx.work.ExistingPeriodicWorkPolicy
import androidx.work.ExistingWorkPolicy
import androidx.work.NetworkType
import androidx.work.OneTimeWorkRequest
import androidx.work.OneTimeWorkRequestBuilder
import androidx.work.OutOfQuotaPolicy
import androidx.work.PeriodicWorkRequestBuilder
import androidx.work.WorkInfo
import androidx.work.WorkManager
import androidx.work.workDataOf
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.receiver.EnhancedBackupAlarmReceiver
import com.obrono.gcloudbackup.util.BackupServiceManager
import com.obrono.gcloudbackup.worker.BackupWorker
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.concurrent.TimeUnit
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.TimeoutCancellationException
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.sync.Mutex
import kotlinx.coroutines.sync.withLock
import kotlinx.coroutines.withTimeout
import timber.log.Timber

/**
 * Single shared scheduler, built by Hilt with the application context and the injected
 * WorkManager. It keeps no schedule state in memory beyond the mode-switch lock. Everything it
 * needs to recover after a restart comes from preferences, WorkManager's own database and the
 * system's PendingIntent records. The chained-execution collaborator is not injected, so it must
 * be set through setBackupServiceManager before any method that uses it runs.
 */
@Singleton
class HybridBackupScheduler @Inject constructor(
    @ApplicationContext private val context: Context,
    internal val workManager: WorkManager,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase,
    private val checkpointManager: BackupCheckpointManager
) {
    /**
     * Set only by setBackupServiceManager. Reading it before that throws
     * UninitializedPropertyAccessException. Most callers here read it inside a try that catches
     * Exception, so the error ends up in the log rather than the caller. The two mode-switch
     * methods are the exception: their catch blocks rethrow it.
     */
    private lateinit var backupServiceManager: BackupServiceManager
    /**
     * Held for the whole of each mode switch. Kotlin's Mutex is not reentrant, so nothing called
     * while it is held may take it again. The methods called inside a switch (cancelling,
     * scheduling, logging) never touch it, so they cannot deadlock. A second switch started during
     * the first simply waits its turn.
     */
    private val modeSwitchMutex = Mutex()

    companion object {
        private const val TAG = "HybridBackupScheduler"

        // ✅ PRODUCTION INTERVALS
        private const val SMART_BACKUP_INTERVAL_MINUTES = 180L  // 3 hours
        // Read only by the configuration and debug logging. The periodic request built in
        // scheduleSmartBackup receives only the repeat interval.
        private const val SMART_BACKUP_FLEX_MINUTES = 15L  // 15 minutes
        // The overdue limit is the interval plus two flex windows: 180 + 2 × 15 = 210 minutes. In
        // milliseconds that is 12,600,000 ms, the limit validateAndFixSmartBackupSchedule compares
        // against.
        private const val SMART_BACKUP_OVERDUE_MINUTES = 180L + (2 * 15L)  // 3 hours + 30 min
        // Work Tags
        const val TAG_SMART_BACKUP = "smart_backup"
        // Public tag names let other classes query or cancel the same work. The private
        // SMART_BACKUP_TAG and SCHEDULED_BACKUP_TAG hold the same strings, so a query by either
        // name sees the same requests.
        const val TAG_SCHEDULED_BACKUP = "scheduled_backup"
        const val TAG_USER_BACKUP = "user_backup"

        // AlarmManager request codes
        const val SCHEDULED_BACKUP_ALARM_CODE = 2001
        // Request codes are part of how the system matches PendingIntents, together with the
        // action and the target component. The missed-check alarm uses 2002 so it never replaces
        // or cancels the daily alarm, which uses 2001.
        const val MISSED_BACKUP_CHECK_CODE = 2002

        // Alarm actions
        const val ACTION_SCHEDULED_BACKUP = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
        // The public action strings equal the ones used privately below. A PendingIntent built
        // from either constant therefore matches the same alarm.
        const val ACTION_CHECK_MISSED_BACKUP = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"

        // Preference keys
        private const val PREF_LAST_SMART_BACKUP = "last_smart_backup_time"
        // These two keys are written directly as string literals further down. The constants are
        // another spelling of the same keys.
        private const val PREF_LAST_SCHEDULED_BACKUP = "last_scheduled_backup_time"

        // Unique name for the single user backup request. ExistingWorkPolicy.REPLACE in
        // triggerUserBackup means a new request cancels any unfinished one under this name. The
        // name is internal so queryUserWorks and code in the same module can look it up.
        internal const val USER_BACKUP_WORK_NAME = "user_initiated_backup"
        private const val SCHEDULED_BACKUP_ACTION = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
        // This value must stay equal to the code used by the scheduling, cancelling and lookup
        // calls. Those three calls only find each other's PendingIntent when the request code and
        // the intent action both match.
        private const val SCHEDULED_BACKUP_REQUEST_CODE = 2001

        // Smart backup — WorkManager
        private const val SMART_BACKUP_WORK = "smart_backup_periodic"
        // Matches TAG_SMART_BACKUP. The periodic request and the immediate one-time request both
        // carry this tag, so cancelling by tag removes both of them.
        private const val SMART_BACKUP_TAG = "smart_backup"
        
        // Scheduled backup — AlarmManager
        private const val SCHEDULED_BACKUP_TAG = "scheduled_backup"
    }

    /**
     * Fetched once when the object is built and cast without a check. The system always provides
     * this service, so every later alarm call uses this one instance.
     */
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager

    /**
     * Runs when the singleton is first created. The configuration is therefore logged once per
     * process, not on every scheduling call.
     */
    init {
        logBackupConfiguration()
    }

    /**
     * Must be called before triggerUserBackup, executeScheduledBackup, the mode switches or the
     * catch-up path. Calling it again replaces the manager that later calls will use.
     */
    fun setBackupServiceManager(manager: BackupServiceManager) {
        this.backupServiceManager = manager
    }
    /**
     * Logs the interval constants only. It reads no preferences and changes no schedule.
     */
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
        // When disabled, only the periodic unique work is cancelled. One-time requests tagged
        // smart_backup, such as a running immediate backup, are left alone, and the
        // smart_backup_enabled preference is not changed.
        if (!enabled) {
            workManager.cancelUniqueWork("smart_backup_periodic")
            Timber.d("HybridBackupScheduler: Smart backup disabled")
            return
        }

        // Any failure while reading preferences, checking checkpoints or enqueuing is logged and
        // swallowed. Callers cannot tell success from failure by the return value;
        // recreateSmartBackupAfterUserStop queries WorkManager afterwards for that reason.
        try {
            Timber.d("HybridBackupScheduler: Scheduling smart backup - " +
                    "Interval: $SMART_BACKUP_INTERVAL_MINUTES min, " +
                    "Flex: $SMART_BACKUP_FLEX_MINUTES min")

            // A missing preference means Wi-Fi-only is on and charging-only is off. Wi-Fi-only
            // maps to NetworkType.UNMETERED, so any unmetered network satisfies it, not just
            // Wi-Fi.
            val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
            val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
            // Always true, so the battery-not-low constraint applies in every mode.
            val batteryNotLow = true

            // The constraints are a snapshot taken at enqueue time. Changing the Wi-Fi or charging
            // preference later has no effect until this method runs again.
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                .setRequiresCharging(chargingOnly)
                .setRequiresBatteryNotLow(batteryNotLow)
                .build()

            // Check if checkpoint exists for mid-backup resume
            val hasCheckpoint = checkpointManager.hasCheckpoint("smart")

            // These debug lines are logged at error level, so they show even where debug logs are
            // filtered out.
            Timber.e("HybridBackupScheduler: DEBUG - Creating PeriodicWorkRequest with:")
            Timber.e("HybridBackupScheduler: DEBUG - repeatInterval = $SMART_BACKUP_INTERVAL_MINUTES minutes")
            Timber.e("HybridBackupScheduler: DEBUG - flexTimeInterval = $SMART_BACKUP_FLEX_MINUTES minutes")
            Timber.e("HybridBackupScheduler: DEBUG - repeatInterval in ms = ${TimeUnit.MINUTES.toMillis(SMART_BACKUP_INTERVAL_MINUTES)}")
            Timber.e("HybridBackupScheduler: DEBUG - flexTimeInterval in ms = ${TimeUnit.MINUTES.toMillis(SMART_BACKUP_FLEX_MINUTES)}")

            // Initial delay: a full interval (3h) unless this is an app startup
            // without a user-initiated stop, in which case start soon (1 min)
            val initialDelay = when {
                // Order of checks matters: a user-initiated stop wins even during app startup.
                // Traces: (stop=true, startup=true) gives 180 minutes; (stop=false, startup=false)
                // gives 180; only (stop=false, startup=true) gives 1 minute.
                isUserInitiatedStop -> SMART_BACKUP_INTERVAL_MINUTES  // 3h - respect user's deferred backup
                !isAppStartup -> SMART_BACKUP_INTERVAL_MINUTES
                else -> 1L  // 1 min on app startup
            }

            // The checkpoint flag is baked into the input data once. Every later periodic run sees
            // the value from enqueue time, whether or not a checkpoint exists then. Exponential
            // backoff starting at 10,000 ms makes retries wait roughly 10 s, 20 s, 40 s and so on
            // after each failed attempt.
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
                // UPDATE changes the existing unique periodic work in place instead of replacing
                // it. CANCEL_AND_REENQUEUE cancels the current periodic work and starts the new
                // request with its own initial delay, so a mode switch always restarts the
                // 180-minute countdown.
                Timber.d("HybridBackupScheduler: Using UPDATE policy for app startup to preserve existing schedule")
                ExistingPeriodicWorkPolicy.UPDATE
            } else {
                Timber.d("HybridBackupScheduler: Using CANCEL_AND_REENQUEUE policy for mode switching")
                ExistingPeriodicWorkPolicy.CANCEL_AND_REENQUEUE
            }

            // This unique name is what checkForMissedBackups, validateAndFixSmartBackupSchedule,
            // getBackupStatus and querySmartWorks look up. Renaming it would make all of those
            // report the work as missing.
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

            // Written only after a successful enqueue. The startup checks read this flag to decide
            // whether the periodic work should exist.
            setPreferenceUseCase("smart_backup_enabled", true)

        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to schedule smart backup")
        }
    }

    /**
     * The alarm fires only once. The daily cycle continues because executeScheduledBackup calls
     * this method again when the alarm fires. savePreferences=false lets restore paths re-arm the
     * alarm from stored values without writing them back.
     */
    suspend fun scheduleUserDefinedBackup(
        hour: Int,
        minute: Int,
        enabled: Boolean,
        savePreferences: Boolean = true
    ) {
        // Runs before the enabled check, so a disabled request still leaves no old alarm
        // pending.
        cancelScheduledBackupAlarm()
        
        // The disabled path runs outside the try, so an exception from the preference write
        // propagates to the caller.
        if (!enabled) {
            Timber.d("HybridBackupScheduler: Scheduled backup disabled")
            setPreferenceUseCase("scheduled_backup_enabled", false)
            return
        }
        try {
            // Check if we can schedule exact alarms
            val canScheduleExact = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
                // On Android 12 and later the exact-alarm permission can be withdrawn at runtime,
                // so it is checked on every call instead of being cached.
                canScheduleExactAlarms()
            } else {
                true // Exact alarms don't require permission on older versions
            }
            
            // Without exact-alarm permission an inexact alarm is set instead, so the daily cycle
            // continues.
            if (!canScheduleExact) {
                Timber.w("HybridBackupScheduler: Cannot schedule exact alarms - permission denied, using inexact alarm")
            }
            
            // Calculate the next backup time
            val calendar = Calendar.getInstance().apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
                
                // If the time has already passed today, schedule for tomorrow
                if (before(Calendar.getInstance())) {
                    // Seconds and milliseconds are zeroed first, so a time equal to the current
                    // minute counts as already passed. Example: it is 14:00 and the request is for
                    // 02:30; today's 02:30 is before now, so the alarm is set for tomorrow at
                    // 02:30. A request for 23:15 made at 14:00 stays today. When the alarm itself
                    // triggers this call at 02:30:04, today's 02:30:00 is already past, so the
                    // next run lands on the following day.
                    add(Calendar.DAY_OF_MONTH, 1)
                }
            }
            
            // Create intent for the backup alarm
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                // The action and receiver class identify the PendingIntent. Extras are not part of
                // that match, so checkForMissedBackups and cancelScheduledBackupAlarm find this
                // alarm with a bare intent. The hour and minute extras ride along for the
                // receiver.
                action = SCHEDULED_BACKUP_ACTION
                putExtra("scheduled_hour", hour)
                putExtra("scheduled_minute", minute)
            }
            
            // FLAG_UPDATE_CURRENT replaces the extras of an existing matching PendingIntent with
            // the new hour and minute. FLAG_IMMUTABLE is required for PendingIntents on Android 12
            // and later.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                SCHEDULED_BACKUP_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // Use exact alarms for daily user-scheduled backups when permitted
            if (canScheduleExact) {
                // Both calls use RTC_WAKEUP with wall-clock milliseconds, so the trigger follows
                // the device clock and wakes the device. The AllowWhileIdle variants may fire
                // during Doze.
                alarmManager.setExactAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    pendingIntent
                )
            } else {
                // Without the permission the alarm may be delivered late by the system. It still
                // fires, and it still re-arms itself through executeScheduledBackup.
                alarmManager.setAndAllowWhileIdle(
                    AlarmManager.RTC_WAKEUP,
                    calendar.timeInMillis,
                    pendingIntent
                )
            }
            
            Timber.d("HybridBackupScheduler: Scheduled backup set for ${calendar.time} (exact timing)")
            
            // Update preferences
            setPreferenceUseCase("scheduled_backup_enabled", true)
            // With savePreferences=false only the enabled flag is written. The stored hour and
            // minute stay as they were.
            if (savePreferences) {
                // Pads to two digits for the log, so 5 becomes 05.
                val formattedMinute = String.format("%02d", minute)
                Timber.d("HybridBackupScheduler: Saving backup time to preferences: $hour:$formattedMinute")
                setPreferenceUseCase("custom_backup_time_hour", hour)
                setPreferenceUseCase("custom_backup_time_minute", minute)
            } else {
                Timber.d("HybridBackupScheduler: Not saving time to preferences (using defaults or verification mode)")
            }

            // Also schedule a missed backup check
            scheduleMissedBackupCheck()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to schedule user-defined backup")
        }
    }
    

    
    /**
     * Starts a backup now rather than scheduling one. The chained path is tried first; the
     * fallback runs only when executeChainedBackup returns false, not when it throws. A throw
     * skips the fallback and is only logged.
     */
    suspend fun triggerUserBackup() {
        try {
            // Use chained backup execution
            val success = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "user",
                source = "UserTriggered"
            )
            if (success) {
                Timber.d("HybridBackupScheduler: \u2705 User-initiated chained backup started successfully")
            } else {
                Timber.w("HybridBackupScheduler: \u274c Failed to start user-initiated chained backup")
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")
                
                // Fallback to direct BackupWorker execution
                val hasCheckpoint = checkpointManager.hasCheckpoint("user")
                // The user's Wi-Fi and charging preferences are not consulted here. Any connected
                // network and a battery that is not low are enough for a manual backup.
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .build()
                
                Timber.d("HybridBackupScheduler: User backup fallback constraints - Network required, charging NOT required (user-initiated)")
                
                // The request asks to be expedited. If the app's expedited quota is used up, it
                // runs as ordinary work instead of being dropped.
                val workRequest = OneTimeWorkRequestBuilder<BackupWorker>()
                    .setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                    .setConstraints(constraints)
                    .setInputData(workDataOf(
                        "backup_type" to "user",
                        "resume_from_checkpoint" to hasCheckpoint
                    ))
                    .addTag("user_backup")
                    .build()
                
                // REPLACE cancels an unfinished user backup under the same name before enqueuing
                // this one. Pressing the button twice therefore leaves one request, the newer one.
                workManager.enqueueUniqueWork(
                    USER_BACKUP_WORK_NAME,
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )
                
                Timber.d("HybridBackupScheduler: Fallback user-initiated backup triggered")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to trigger user backup")
        }
    }

    /**
     * Runs a scheduled backup for the given time.
     * ✅ Reschedules the next alarm BEFORE executing the backup, then starts the chained backup
     * or falls back to a direct BackupWorker request.
     */
    suspend fun executeScheduledBackup(hour: Int, minute: Int) {
        // Tracks whether tomorrow's alarm has been set. The second attempt and the finally block
        // both check it, so the daily cycle is re-armed at most once per call.
        var alarmRescheduled = false
        try {
            Timber.i("HybridBackupScheduler: 🚨 executeScheduledBackup called - IMMEDIATELY scheduling next alarm before ANY operations")
            Timber.d("HybridBackupScheduler: executeScheduledBackup called with hour=$hour, minute=$minute")

            // Reschedule the NEXT alarm as the FIRST operation.
            // We schedule for tomorrow at the same time to continue the daily backup cycle
            val minuteStr = String.format("%02d", minute)
            Timber.i("HybridBackupScheduler: 📅 IMMEDIATE SCHEDULING: Setting next alarm for tomorrow at $hour:$minuteStr")
            // Re-arming comes before any backup work so that a crash or failure in the chain
            // cannot end the daily cycle. The call passes savePreferences=true, so the stored hour
            // and minute are written again with the values from the alarm.
            try {
                scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                // Becomes true whenever scheduleUserDefinedBackup returns normally. That method
                // logs its own scheduling failures instead of throwing them, so a returned call
                // counts as rescheduled.
                alarmRescheduled = true
                Timber.i("HybridBackupScheduler: ✅ SUCCESS: Next alarm scheduled for tomorrow at $hour:$minuteStr - BEFORE starting backup chain")
            } catch (e: Exception) {
                Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL: Failed to immediately reschedule alarm!")
                // Continue with backup execution even if rescheduling fails - safety net below will catch it
            }

            Timber.d("HybridBackupScheduler: Now executing scheduled backup for today at $hour:$minuteStr")

            // Second attempt if the immediate rescheduling failed
            if (!alarmRescheduled) {
                // Reached only when the first attempt threw. One more attempt is made before any
                // backup work starts.
                try {
                    scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                    alarmRescheduled = true
                    Timber.d("HybridBackupScheduler: ✅ Redundant check: Next alarm scheduled for tomorrow at $hour:$minuteStr")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL: Failed to reschedule alarm for tomorrow!")
                }
            }

            // Track last scheduled backup time
            val currentTime = System.currentTimeMillis()
            // Records when the alarm was handled, before the chain starts. The value marks the
            // trigger time, not when a backup finished.
            setPreferenceUseCase("last_scheduled_backup_time", currentTime)

            // Use the BackupServiceManager for chained execution
            val chainedStarted = backupServiceManager.executeChainedBackup(
                context = context,
                backupType = "scheduled",
                source = "ScheduledAlarm-$hour:$minuteStr"
            )

            // A false result from the chain falls back to a direct BackupWorker request. An
            // exception skips the fallback and goes to the outer catch, and the finally block
            // still runs.
            if (chainedStarted) {
                Timber.d("HybridBackupScheduler: ✅ Scheduled backup chained execution started successfully")
            } else {
                Timber.w("HybridBackupScheduler: ❌ Failed to start scheduled backup chained execution")

                // Fallback to direct execution if chaining fails
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")

                // Reads the checkpoint and preferences at fallback time, so the direct request
                // reflects the current settings.
                val hasCheckpoint = checkpointManager.hasCheckpoint("scheduled")
                val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
                val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()

                // Create constraints
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                    .setRequiresBatteryNotLow(true)
                    .apply {
                        // Only require charging if power constraint is explicitly enabled
                        if (chargingOnly) {
                            // Charging is required only when the user turned that preference on.
                            setRequiresCharging(true)
                            Timber.d("HybridBackupScheduler: Using regular work request due to charging constraint")
                        }
                    }
                    .build()

                // Example: with wifiOnly=true and chargingOnly=false the request needs an
                // unmetered network and a battery that is not low, and it is expedited.
                Timber.d("HybridBackupScheduler: Scheduled backup fallback constraints - WiFi only: $wifiOnly, Charging only: $chargingOnly, Expedited: ${chargingOnly == false}")

                val workRequestBuilder = OneTimeWorkRequest.Builder(BackupWorker::class.java)

                // Use expedited work when charging is not required
                if (chargingOnly == false) {
                    // The request is marked expedited only without the charging constraint. With
                    // charging required it is enqueued as ordinary work.
                    workRequestBuilder.setExpedited(OutOfQuotaPolicy.RUN_AS_NON_EXPEDITED_WORK_REQUEST)
                }

                // triggered_by_alarm and the scheduled hour and minute go into the input data
                // along with the backup type and checkpoint flag.
                val workRequest = workRequestBuilder
                    .setConstraints(constraints)
                    .setInputData(
                        Data.Builder()
                            .putString("backup_type", "scheduled")
                            .putBoolean("triggered_by_alarm", true)
                            .putBoolean("resume_from_checkpoint", hasCheckpoint)
                            .putInt("scheduled_hour", hour)
                            .putInt("scheduled_minute", minute)
                            .build()
                    )
                    .addTag("scheduled_backup")
                    .build()

                // A fixed unique name with REPLACE means a second alarm delivery cancels an
                // unfinished fallback and enqueues a new one instead of running two.
                workManager.enqueueUniqueWork(
                    "scheduled_backup_execution",
                    ExistingWorkPolicy.REPLACE,
                    workRequest
                )

                Timber.d("HybridBackupScheduler: Fallback scheduled backup execution started")
            }

        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to execute scheduled backup")
        } finally {
            // FINAL SAFETY NET: Ensure alarm is rescheduled even if it wasn't above
            // This should rarely execute if the immediate scheduling above worked
            if (!alarmRescheduled) {
                // The last attempt runs even after an exception in the body, because it sits in
                // finally. A failure here is only logged.
                try {
                    Timber.w("HybridBackupScheduler: Alarm was not rescheduled during execution, attempting to reschedule now...")
                    scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = true)
                    Timber.d("HybridBackupScheduler: ✅ Successfully rescheduled alarm in finally block")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: ❌ CRITICAL ERROR: Failed to reschedule alarm even in finally block! Scheduled backups may stop working!")
                }
            }
        }
    }

    // ===========================
    // Public API - Scheduling
    // ===========================

    /**
     * Verifies the scheduled and smart backup configuration and restores whatever is missing
     */
    suspend fun checkForMissedBackups() {
        // Restores both automatic modes from preferences. It is suited to calls after events that
        // can drop alarms or work, since it only recreates what is missing and leaves existing
        // schedules as they are.
        try {
            Timber.d("HybridBackupScheduler: Checking and restoring backup scheduling configuration")
            
            // Check scheduled backup
            val scheduledEnabled = getPreferenceUseCase("scheduled_backup_enabled", false).first()
            // A missing preference counts as disabled here. validateAndFixSmartBackupSchedule
            // reads smart_backup_enabled with a default of true instead.
            if (scheduledEnabled) {
                // -1 means unset. If either value is missing, nothing is restored and only an
                // error is logged.
                val hour = getPreferenceUseCase("custom_backup_time_hour", -1).first()
                val minute = getPreferenceUseCase("custom_backup_time_minute", -1).first()
                
                if (hour != -1 && minute != -1) {
                    // Check if alarm is actually set
                    val alarmIntent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                        action = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
                    }
                    
                    // FLAG_NO_CREATE returns the existing matching PendingIntent or null, and
                    // never creates one. cancelScheduledBackupAlarm also cancels the PendingIntent
                    // itself, so after a cancel this lookup returns null.
                    val pending = PendingIntent.getBroadcast(
                        context,
                        SCHEDULED_BACKUP_REQUEST_CODE,
                        alarmIntent,
                        PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
                    )
                    
                    // Null leads to a re-arm with savePreferences=false, so the stored time is
                    // kept and only the alarm, the enabled flag and the missed-check alarm are set
                    // again.
                    if (pending == null) {
                        Timber.w("HybridBackupScheduler: Scheduled backup alarm not found, restoring alarm for $hour:${String.format("%02d", minute)}")
                        // Restore the alarm
                        scheduleUserDefinedBackup(hour, minute, enabled = true, savePreferences = false)
                        Timber.d("HybridBackupScheduler: ✅ Scheduled backup alarm restored successfully")
                    } else {
                        Timber.d("HybridBackupScheduler: ✅ Scheduled backup alarm is properly set for $hour:${String.format("%02d", minute)}")
                    }
                } else {
                    Timber.e("HybridBackupScheduler: Scheduled backup is enabled but no valid time is set in preferences!")
                }
            }

            // Check smart backup configuration
            val smartEnabled = getPreferenceUseCase("smart_backup_enabled", false).first()
            if (smartEnabled) {
                // The inner try keeps a WorkManager failure from skipping the final log line.
                // TimeoutCancellationException is caught before Exception because it is a subclass
                // and needs its own message.
                try {
                    // Check if smart backup periodic work is scheduled with timeout
                    val workInfos = withTimeout(5000L) {
                        workManager.getWorkInfosForUniqueWork(
                            "smart_backup_periodic"
                        ).await()
                    }
                    
                    // BLOCKED counts as active along with ENQUEUED and RUNNING, because such work
                    // is still pending. Only finished states (SUCCEEDED, FAILED, CANCELLED) or no
                    // records lead to a restore.
                    val hasActiveWork = workInfos.any { 
                        it.state == WorkInfo.State.ENQUEUED || 
                        it.state == WorkInfo.State.RUNNING ||
                        it.state == WorkInfo.State.BLOCKED
                    }
                    
                    if (hasActiveWork) {
                        Timber.d("HybridBackupScheduler: ✅ Smart backup periodic work is properly configured")
                    } else {
                        Timber.w("HybridBackupScheduler: Smart backup periodic work not found, restoring with default initial delay")
                        
                        // Restore smart backup with 30 minute initial delay (default)
                        val intervalMillis = TimeUnit.HOURS.toMillis(3L)
                        // A flex of 30 minutes inside a 3-hour period means each run may happen
                        // between 2 h 30 min and 3 h after the period starts.
                        val flexMillis = TimeUnit.MINUTES.toMillis(30L)
                        // The first run comes 30 minutes after this restore, not a full interval
                        // later.
                        val initialDelayMinutes = 30L

                        // Build constraints
                        val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
                        // The restored request reads the same Wi-Fi and charging preferences as
                        // scheduleSmartBackup. Its input data carries only the backup type, with
                        // no checkpoint flag, and no backoff is set, so WorkManager's default
                        // backoff applies.
                        val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
                        // The same constraint rules as scheduleSmartBackup: an unmetered network
                        // when Wi-Fi-only is on, a battery that is not low, and charging only when
                        // that preference is on.
                        val constraints = Constraints.Builder()
                            .setRequiredNetworkType(if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED)
                            .setRequiresBatteryNotLow(true)
                            .setRequiresCharging(chargingOnly)
                            .build()

                        // Create periodic work request
                        val periodicWorkRequest = PeriodicWorkRequestBuilder<BackupWorker>(
                            intervalMillis,
                            TimeUnit.MILLISECONDS,
                            flexMillis,
                            TimeUnit.MILLISECONDS
                        )
                            .setConstraints(constraints)
                            .setInitialDelay(initialDelayMinutes, TimeUnit.MINUTES)
                            .setInputData(
                                Data.Builder()
                                    .putString("backup_type", "smart")
                                    .build()
                            )
                            .addTag("smart_backup")
                            .build()

                        // Enqueue work
                        workManager.enqueueUniquePeriodicWork(
                            "smart_backup_periodic",
                            ExistingPeriodicWorkPolicy.KEEP,
                            periodicWorkRequest
                        )
                        
                        // KEEP leaves unfinished work under the name alone. This branch runs only
                        // when no unfinished work exists, so the new request is the one that ends
                        // up enqueued.
                        Timber.d("HybridBackupScheduler: ✅ Smart backup periodic work restored successfully")
                    }
                } catch (e: TimeoutCancellationException) {
                    // After a timeout nothing is restored, and the next check gets another chance.
                    Timber.w("HybridBackupScheduler: WorkManager query timed out after 5 seconds during boot, skipping smart backup check")
                } catch (e: Exception) {
                    Timber.e(e, "HybridBackupScheduler: Failed to query WorkManager for smart backup status")
                }
            }
            
            Timber.d("HybridBackupScheduler: Backup scheduling configuration check completed")
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to check backup scheduling configuration")
        }
    }

    /**
     * Trigger catch-up smart backup
     */
    private suspend fun triggerCatchUpSmartBackup() {
        // Chained execution first. When it returns false, a one-time BackupWorker request is
        // enqueued directly.
        try {
            // Start a chained smart backup
            val success = backupServiceManager.executeChainedBackup(
                context,
                "smart",
                "CatchUpSmart"
            )
            
            if (success) {
                Timber.d("HybridBackupScheduler: ✅ Catch-up smart chained backup started successfully")
            } else {
                Timber.w("HybridBackupScheduler: ❌ Failed to start catch-up smart chained backup")
                // Fallback: enqueue BackupWorker directly
                Timber.d("HybridBackupScheduler: Falling back to direct BackupWorker execution")
                
                // The fallback uses the current checkpoint flag and preferences, and requires no
                // battery level.
                val hasCheckpoint = checkpointManager.hasCheckpoint("smart")
                
                // Get user preferences
                val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
                val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
                
                // Build constraints
                val constraints = Constraints.Builder()
                    .setRequiredNetworkType(
                        if (wifiOnly) NetworkType.UNMETERED
                        else NetworkType.CONNECTED
                    )
                    .setRequiresCharging(chargingOnly)
                    .build()
                
                // Create and enqueue one-time work
                val workRequest = OneTimeWorkRequestBuilder<BackupWorker>()
                    .setConstraints(constraints)
                    .addTag("catch_up_smart_backup")
                    .setInputData(
                        Data.Builder()
                            .putString("backup_type", "smart")
                            .putBoolean("resume_from_checkpoint", hasCheckpoint)
                            .build()
                    )
                    .build()
                
                // Enqueued without a unique name, so each call adds a separate request. Only its
                // tag, catch_up_smart_backup, groups them.
                workManager.enqueue(workRequest)
                Timber.d("HybridBackupScheduler: Fallback catch-up smart backup triggered")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to trigger catch-up smart backup")
        }
    }

    /**
     * Cancel all backups (for settings changes)
     */
    fun cancelAllBackups() {
        // Cancels by unique name and by tag, because some requests carry only one of them. The
        // immediate smart request has its own unique name but carries the smart_backup tag, so the
        // tag cancel reaches it. Both alarms are cancelled as well. Preferences are not changed.
        try {
            // Cancel backup work
            workManager.cancelUniqueWork("smart_backup_periodic")
            // The unique names cancelled here match USER_BACKUP_WORK_NAME and the fallback name
            // used in executeScheduledBackup.
            workManager.cancelUniqueWork("user_initiated_backup")
            workManager.cancelUniqueWork("scheduled_backup_execution")
            workManager.cancelAllWorkByTag("smart_backup")
            workManager.cancelAllWorkByTag("scheduled_backup")
            workManager.cancelAllWorkByTag("user_backup")

            // Cancel alarms
            cancelScheduledBackupAlarm()
            // Cancelling alarms is separate from WorkManager. Without these two calls the daily
            // alarm would still fire after every WorkManager request is gone.
            cancelMissedBackupCheckAlarm()
            
            Timber.d("HybridBackupScheduler: All backups cancelled")
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel all backups")
        }
    }

    /**
     * Cancels everything, then polls WorkManager until every tagged request is in a finished state
     * or the polls run out. It always returns normally. A timeout or error is only logged, so
     * callers continue even when some work may still be running.
     */
    suspend fun cancelAllBackupsWithVerification() {
        try {
            Timber.d("HybridBackupScheduler: Starting verified cancellation of all backups")
            
            // Get list of all scheduled work before cancellation, each query with its own timeout
            val smartWorks: List<WorkInfo> = try {
                // Each query has its own 5-second limit. A query that times out yields an empty
                // list for that tag, and any other failure goes to the outer catch.
                withTimeout(5000) {
                    workManager.getWorkInfosByTag("smart_backup").await()
                }
            } catch (e: TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying smart work before cancellation")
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
            // Only the smart list is logged per item before cancelling. The other two appear only
            // as counts.
            smartWorks.forEach { work ->
                Timber.d("HybridBackupScheduler: Smart work before cancellation - ID: ${work.id}, State: ${work.state}, Tags: ${work.tags}")
            }
            
            // Cancel backups
            cancelAllBackups()
            
            // Wait and verify cancellation with progress monitoring
            val maxChecks = 10
            // Worst case: 10 polls with 500 ms sleeps give 5,000 ms of waiting. Each poll also
            // runs up to three queries, each allowed 5,000 ms.
            val checkInterval = 500L // Check every 500ms
            var checkCount = 0
            
            while (checkCount < maxChecks) {
                // Sleeps before the first check, which gives the cancel calls at least 500 ms to
                // take effect.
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
                
                // isFinished is true for SUCCEEDED, FAILED and CANCELLED. all() on an empty list
                // is true, so a query that timed out or found nothing counts as fully cancelled.
                val smartCancelled = currentSmartWorks.all { it.state.isFinished }
                val userCancelled = currentUserWorks.all { it.state.isFinished }
                val scheduledCancelled = currentScheduledWorks.all { it.state.isFinished }
                
                // Example: after the third poll all three lists are finished, so the method
                // returns after 3 × 500 = 1,500 ms. The remaining-work logging below runs only
                // when all 10 polls fail.
                if (smartCancelled && userCancelled && scheduledCancelled) {
                    Timber.d("HybridBackupScheduler: ✅ All backup jobs successfully cancelled after ${checkCount * checkInterval}ms")
                    return
                }
                
                Timber.d("HybridBackupScheduler: Still waiting for cancellation to complete... ($checkCount/$maxChecks)")
            }
            
            // This figure counts only the sleep time. The actual elapsed time also includes the
            // queries.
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
            remainingSmartWorks.forEach { work ->
                Timber.w("HybridBackupScheduler: Remaining smart work - ID: ${work.id}, State: ${work.state}")
            }
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel all backups with verification")
        }
    }

    /**
     * Cancel smart backup only.
     * Scheduled (alarm) backup is left untouched.
     */
    fun cancelSmartBackup() {
        // Cancels the periodic work by name and every request tagged smart_backup, including an
        // immediate run. Alarms and preferences are left as they are.
        workManager.cancelUniqueWork(SMART_BACKUP_WORK)
        workManager.cancelAllWorkByTag(SMART_BACKUP_TAG)
        Timber.d("HybridBackupScheduler: Smart backup cancelled")
    }
    
    /**
     * Cancel scheduled backup only.
     * Smart backup is left untouched.
     */
    fun cancelScheduledBackup() {
        // Removes the daily alarm and any request tagged scheduled_backup. The missed-check alarm
        // and the scheduled_backup_enabled preference stay as they are, so checkForMissedBackups
        // re-arms the alarm while that flag remains true.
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
            // Only timeouts are caught in this method. Any other WorkManager or checkpoint failure
            // propagates to the caller.
            kotlinx.coroutines.withTimeout(5000) {
                workManager.getWorkInfosForUniqueWork(SMART_BACKUP_WORK).await()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying smart backup status")
            emptyList()
        }
        
        // Smart status is read by unique name and covers only the periodic work. Scheduled and
        // user status are read by tag, which also covers fallback requests.
        val scheduledWorkInfo = try {
            kotlinx.coroutines.withTimeout(5000) {
                workManager.getWorkInfosByTag(SCHEDULED_BACKUP_TAG).await()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying scheduled backup status")
            emptyList()
        }
        
        val userWorkInfo = try {
            kotlinx.coroutines.withTimeout(5000) {
                workManager.getWorkInfosByTag("user_backup").await()
            }
        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
            Timber.w("HybridBackupScheduler: Timeout querying user backup status")
            emptyList()
        }
        
        // Only RUNNING counts. Enqueued, blocked or retrying work reports false here.
        val smartRunning = smartWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        val scheduledRunning = scheduledWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        val userRunning = userWorkInfo.any { it.state == WorkInfo.State.RUNNING }
        
        // Check for checkpoints
        val hasSmartCheckpoint = checkpointManager.hasCheckpoint("smart")
        // Checkpoints are checked per backup type, using the same type strings the workers receive
        // as backup_type.
        val hasScheduledCheckpoint = checkpointManager.hasCheckpoint("scheduled")
        val hasUserCheckpoint = checkpointManager.hasCheckpoint("user")
        
        return BackupStatus(
            isSmartBackupRunning = smartRunning,
            isScheduledBackupRunning = scheduledRunning,
            isUserBackupRunning = userRunning,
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
        // Called from validateAndFixSmartBackupSchedule after a reschedule or when the last smart
        // backup is overdue. It enqueues one extra smart run next to the periodic work without
        // replacing it.
        try {
            // Check if smart backup is already scheduled or running
            val smartWorkInfo = try {
                // A timeout yields an empty list, which the check below reads as no active work,
                // so the immediate backup still proceeds.
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosForUniqueWork(SMART_BACKUP_WORK).await()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying smart work, proceeding with immediate backup")
                emptyList()
            }
            
            val userWorkInfo = try {
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosByTag("user_backup").await()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying user work, proceeding with immediate backup")
                emptyList()
            }
            
            // Check if work is actively running OR (enqueued and already started before)
            val smartActive = smartWorkInfo.any { 
                // A request counts as active when it runs or waits for a retry after an earlier
                // attempt. A fresh ENQUEUED request that never started passes this check, and the
                // immediate run is then queued under its own name beside it.
                it.state == WorkInfo.State.RUNNING || 
                (it.state == WorkInfo.State.ENQUEUED && it.runAttemptCount > 0)
            }
            // Only a RUNNING user backup blocks the immediate run. An enqueued user backup does
            // not.
            val userRunning = userWorkInfo.any { it.state == WorkInfo.State.RUNNING }
            
            // Trace after a reschedule: the periodic work is ENQUEUED with runAttemptCount 0 and
            // no user work runs, so both checks are false and the immediate run is enqueued.
            if (smartActive || userRunning) {
                Timber.d("HybridBackupScheduler: Skipping immediate backup - backup already running or pending")
                return
            }
            
            // Enqueue immediate smart backup WITHOUT replacing periodic schedule
            Timber.d("HybridBackupScheduler: Triggering immediate Smart backup on app startup")
            
            // Same constraint rules as the periodic work: an unmetered network when Wi-Fi-only is
            // on, charging if chosen, and a battery that is not low.
            val wifiOnly = getPreferenceUseCase("wifi_only_backup", true).first()
            val chargingOnly = getPreferenceUseCase("charging_only_backup", false).first()
            
            val constraints = Constraints.Builder()
                .setRequiredNetworkType(
                    if (wifiOnly) NetworkType.UNMETERED else NetworkType.CONNECTED
                )
                .setRequiresCharging(chargingOnly)
                .setRequiresBatteryNotLow(true)
                .build()
            
            // Check if there's a checkpoint to resume from
            val hasCheckpoint = checkpointManager.hasCheckpoint("smart")
            
            // Tagged both smart_backup and smart_backup_immediate. The shared tag lets smart
            // cancellations and the tag query in validateAndFixSmartBackupSchedule see this
            // request.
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
                "smart_backup_immediate",
                ExistingWorkPolicy.KEEP, // Don't replace if already exists
                immediateWork
            )
            
            // Logged once the enqueue call returns. With KEEP, that call also returns normally
            // when an unfinished request already holds the name and the new one is dropped.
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
        val isSmartBackupRunning: Boolean,
        val isScheduledBackupRunning: Boolean,
        val isUserBackupRunning: Boolean,
        val hasSmartCheckpoint: Boolean,
        val hasScheduledCheckpoint: Boolean,
        val hasUserCheckpoint: Boolean
    ) {
        /**
         * True when any of the three running flags is set. Each flag reflects only RUNNING work at
         * the moment getBackupStatus queried it.
         */
        fun isAnyBackupRunning(): Boolean = 
            isSmartBackupRunning || isScheduledBackupRunning || isUserBackupRunning
        
        /**
         * True when a checkpoint exists for any of the smart, scheduled or user types.
         */
        fun hasAnyCheckpoint(): Boolean = 
            hasSmartCheckpoint || hasScheduledCheckpoint || hasUserCheckpoint
    }

    /**
     * Validates that smart backup periodic work exists and is in a healthy state.
     * Automatically reschedules if work is cancelled, failed, or missing.
     * Called on app startup.
     * Triggers a backup after rescheduling, or when the last backup is overdue.
     */
    suspend fun validateAndFixSmartBackupSchedule() {
        // Startup check for the smart mode. It either rebuilds the periodic work and then starts
        // an immediate run, or keeps the work and starts an immediate run only when the last run
        // is overdue. Every failure is logged and swallowed.
        try {
            // Check if smart backup is enabled
            val isEnabled = getPreferenceUseCase("smart_backup_enabled", true).first()
            // With no stored value the mode counts as enabled, so a fresh install is validated and
            // scheduled.
            if (!isEnabled) {
                Timber.d("HybridBackupScheduler: Smart backup is disabled, skipping validation")
                return
            }

            Timber.d("HybridBackupScheduler: Validating smart backup schedule...")

            // Query for periodic smart backup work by its unique name
            Timber.d("HybridBackupScheduler: Looking for periodic work with unique name: smart_backup_periodic")
            // A timeout leaves the list empty, and the first branch below then treats the work as
            // missing.
            val workInfos = try {
                kotlinx.coroutines.withTimeout(5000) {
                    workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
                }
            } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                Timber.w("HybridBackupScheduler: Timeout querying smart backup schedule, will reschedule")
                emptyList()
            }

            Timber.d("HybridBackupScheduler: Found ${workInfos.size} work instances for smart backup")
            workInfos.forEachIndexed { index, workInfo ->
                Timber.d("HybridBackupScheduler: Work #$index - ID: ${workInfo.id}, State: ${workInfo.state}, Tags: ${workInfo.tags}")
            }

            // Check if we have valid work instances
            // Periodic work should be ENQUEUED (waiting for next run) or RUNNING (currently executing)
            val needsRescheduling = when {
                // Branch order matters: no records at all, then every record FAILED or CANCELLED,
                // then a search for an active record. A mix that includes SUCCEEDED or BLOCKED
                // records reaches the last branch.
                workInfos.isEmpty() -> {
                    Timber.w("HybridBackupScheduler: ❌ CRITICAL: No smart backup periodic work found at all - needs immediate scheduling")
                    Timber.w("HybridBackupScheduler: Expected work name: smart_backup_periodic")
                    true
                }
                // SUCCEEDED is not included here, so a list holding only SUCCEEDED records falls
                // through to the tag check below.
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
                    // Only ENQUEUED or RUNNING records carrying the smart_backup tag count. The
                    // periodic request adds that tag in scheduleSmartBackup.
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
                            // Shorter 2-second limit. A timeout leaves the list empty, which leads
                            // to rescheduling.
                            kotlinx.coroutines.withTimeout(2000) {
                                workManager.getWorkInfosByTag("smart_backup").await()
                            }
                        } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                            Timber.w("HybridBackupScheduler: Timeout querying smart backup by tag")
                            emptyList()
                        }
                        
                        // Any RUNNING or ENQUEUED request with the tag prevents rescheduling,
                        // because the rescheduling below cancels by tag and would cancel that
                        // request too.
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

            // The rescheduling order matters: cancel by name and tag, wait, schedule, wait,
            // verify, then start a run. scheduleSmartBackup is called with its defaults, which
            // means CANCEL_AND_REENQUEUE and a 180-minute first delay, so the immediate run below
            // supplies the backup at startup.
            if (needsRescheduling) {
                Timber.i("HybridBackupScheduler: 🔄 Rescheduling smart backup due to validation failure")
                
                Timber.d("HybridBackupScheduler: Cancelling existing smart backup work only...")
                // Cancelling by tag here also removes any immediate smart request, so the state
                // check in triggerImmediateSmartBackup starts from a clean slate.
                workManager.cancelUniqueWork("smart_backup_periodic")
                // Also cancel any work with smart backup tag to ensure clean state
                workManager.cancelAllWorkByTag("smart_backup")
                
                // Small delay to ensure cancellation completes
                kotlinx.coroutines.delay(1000)
                
                Timber.d("HybridBackupScheduler: Creating new periodic smart backup schedule...")
                // Reschedule with smart defaults
                scheduleSmartBackup(enabled = true)

                // Give WorkManager a moment to enqueue the work
                kotlinx.coroutines.delay(2000)
                
                // Verify work was actually scheduled
                val verifyWorkInfos = try {
                    kotlinx.coroutines.withTimeout(5000) {
                        workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
                    }
                } catch (e: kotlinx.coroutines.TimeoutCancellationException) {
                    Timber.w("HybridBackupScheduler: Timeout verifying rescheduled work")
                    emptyList()
                }
                
                // An empty result after scheduling skips the immediate run. A timed-out
                // verification query also gives an empty list and skips it.
                if (verifyWorkInfos.isEmpty()) {
                    Timber.e("HybridBackupScheduler: ❌ FAILED to reschedule smart backup - no work instances found after scheduling")
                } else {
                    Timber.i("HybridBackupScheduler: ✅ Smart backup successfully rescheduled - ${verifyWorkInfos.size} work instances")
                    verifyWorkInfos.forEach { workInfo ->
                        Timber.d("HybridBackupScheduler: New work - ID: ${workInfo.id}, State: ${workInfo.state}, Tags: ${workInfo.tags}")
                    }
                    // Run a backup right away after rescheduling
                    Timber.d("HybridBackupScheduler: Triggering immediate backup on app startup for Smart mode")
                    // Runs only after verification found work. The new periodic request has not
                    // started yet, so the state check inside lets the immediate run through.
                    triggerImmediateSmartBackup()
                }
            } else {
                Timber.d("HybridBackupScheduler: ✅ Smart backup schedule validation passed")
                
                // Check if backup is overdue since last run
                // If healthy but overdue, trigger immediate backup
                // Work stays scheduled for future, just run NOW to catch up
                val lastBackupTime = getPreferenceUseCase("last_smart_backup_time", 0L).first()
                // A missing timestamp reads as 0, so the gap equals the current epoch time and is
                // always overdue. A first start therefore triggers a run.
                val now = System.currentTimeMillis()
                // triggerImmediateSmartBackup writes this timestamp when it enqueues a run, so an
                // app started again soon after does not enqueue another.
                val timeSinceLastBackup = now - lastBackupTime
                
                // Example: the last run was 4 hours ago, which is 240 minutes and more than 210,
                // so an immediate backup starts. At 200 minutes nothing happens and the periodic
                // work alone decides the next run.
                if (timeSinceLastBackup > TimeUnit.MINUTES.toMillis(SMART_BACKUP_OVERDUE_MINUTES)) {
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

    /**
     * Schedules a check for missed backups 30 minutes from now
     */
    private fun scheduleMissedBackupCheck() {
        // Sets a one-time alarm 30 minutes from now that sends the check-missed action to the same
        // receiver. Each call replaces the previous one, because the intent and request code
        // match.
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"
            }
            
            // Request code 2002 keeps this PendingIntent apart from the daily alarm.
            // FLAG_UPDATE_CURRENT reuses an existing match.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                MISSED_BACKUP_CHECK_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Schedule 30 minutes from now
            val triggerTime = System.currentTimeMillis() + TimeUnit.MINUTES.toMillis(30L)
            
            // Uses the exact variant without checking the exact-alarm permission. Any exception
            // from AlarmManager is caught below and only logged, so the calling
            // scheduleUserDefinedBackup continues.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerTime,
                pendingIntent
            )
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to schedule missed backup check")
        }
    }

    /**
     * Cancels the scheduled backup alarm
     */
    private fun cancelScheduledBackupAlarm() {
        // Builds an intent that matches the daily alarm by action, receiver and request code. The
        // hour and minute extras are not needed for the match.
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.SCHEDULED_BACKUP"
            }
            
            // FLAG_UPDATE_CURRENT creates a PendingIntent if none exists, so there is always
            // something to cancel. The cancel below removes it again.
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                SCHEDULED_BACKUP_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Removes the pending alarm delivery from AlarmManager.
            alarmManager.cancel(pendingIntent)
            // Cancels the PendingIntent itself, so a later FLAG_NO_CREATE lookup in
            // checkForMissedBackups returns null and re-arms the alarm if scheduling is still
            // enabled.
            pendingIntent.cancel()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel scheduled backup alarm")
        }
    }

    /**
     * Cancels the missed backup check alarm
     */
    private fun cancelMissedBackupCheckAlarm() {
        // Same pattern as the daily alarm, but for request code 2002 and the check-missed action.
        try {
            val intent = Intent(context, EnhancedBackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.CHECK_MISSED_BACKUP"
            }
            
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                MISSED_BACKUP_CHECK_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            // Both removals are needed: the first stops delivery, the second drops the
            // PendingIntent record.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            
        } catch (e: Exception) {
            Timber.e(e, "HybridBackupScheduler: Failed to cancel missed backup check alarm")
        }
    }

    /**
     * Checks if exact alarms can be scheduled (Android 12+)
     */
    private fun canScheduleExactAlarms(): Boolean {
        // Before Android 12 no permission is needed, so the result is true. From Android 12 on it
        // reflects the permission at the moment of the call.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true // Always allowed on older versions
        }
    }

    /**
     * Gets the current mode switch status
     */
    fun isModeSwitchInProgress(): Boolean {
        // A snapshot only: the lock may be taken or released right after this returns, so a false
        // result does not promise that a switch will not start.
        return modeSwitchMutex.isLocked
    }

    /**
     * Atomically switches from smart backup to user-defined scheduled backup
     */
    suspend fun switchFromSmartToScheduled(hour: Int, minute: Int) {
        // Waits for any switch already running, then holds the lock through every step. The lock
        // is released when the block ends, normally or by exception.
        modeSwitchMutex.withLock {
            Timber.d("HybridBackupScheduler: ==================== MODE SWITCH START ====================")
            Timber.d("HybridBackupScheduler: Switching from SMART to SCHEDULED backup (${hour}:${minute.toString().padStart(2, '0')})")
            Timber.d("HybridBackupScheduler: Mode switch mutex acquired - ensuring atomic operation")
            
            try {
                // Log current state before changes
                logCurrentWorkManagerState("BEFORE_SMART_TO_SCHEDULED")
                
                // Stop any running backup service first
                Timber.d("HybridBackupScheduler: Step 1: Stopping any running backup service")
                // The service is stopped before work is cancelled, so a running chain is stopped
                // and then its queued work is cleared. An exception here goes to the catch below
                // and is rethrown.
                backupServiceManager.stopBackupService(context, "Mode switch: Smart -> Scheduled")
                
                // Cancel all existing backup work with verification
                Timber.d("HybridBackupScheduler: Step 2: Cancelling all existing WorkManager jobs with verification")
                // Returns after the verification polling ends, whether or not every request
                // reached a finished state.
                cancelAllBackupsWithVerification()
                
                // Update preferences atomically
                Timber.d("HybridBackupScheduler: Step 3: Updating preferences atomically")
                // The preferences are written before scheduling, so the startup checks see the new
                // mode even if scheduling fails.
                setPreferenceUseCase("smart_backup_enabled", false)
                setPreferenceUseCase("scheduled_backup_enabled", true)
                setPreferenceUseCase("custom_backup_time_hour", hour)
                setPreferenceUseCase("custom_backup_time_minute", minute)
                Timber.d("HybridBackupScheduler: Preferences updated - Smart: false, Scheduled: true, Time: $hour:${minute.toString().padStart(2, '0')}")
                
                // Schedule the new user-defined backup
                Timber.d("HybridBackupScheduler: Step 4: Scheduling user-defined backup with AlarmManager")
                // savePreferences defaults to true, so the hour and minute just written are
                // written again along with the alarm.
                scheduleUserDefinedBackup(hour, minute, enabled = true)
                
                // Log final state after changes
                logCurrentWorkManagerState("AFTER_SMART_TO_SCHEDULED")
                
                Timber.d("HybridBackupScheduler: ✅ Mode switch completed successfully (Smart -> Scheduled)")
                Timber.d("HybridBackupScheduler: ==================== MODE SWITCH COMPLETE ====================")
                
            } catch (e: Exception) {
                Timber.e(e, "HybridBackupScheduler: ❌ Error during mode switch (Smart -> Scheduled)")
                logCurrentWorkManagerState("ERROR_SMART_TO_SCHEDULED")
                // Rethrows to the caller after logging the state. withLock still releases the
                // lock.
                throw e
            }
        }
    }

    /** Switch from Scheduled to Smart Backup with comprehensive error handling */
    suspend fun switchFromScheduledToSmart() {
        // Same lock and the same step order as the opposite switch, so the two switches cannot
        // interleave.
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
                backupServiceManager.stopBackupService(
                        context,
                        "Mode switch: Scheduled -> Smart"
                )

                // Step 2: Cancel all existing scheduled work with verification
                Timber.d(
                        "HybridBackupScheduler: Step 2: Cancelling all existing WorkManager jobs with verification"
                )
                // This clears both alarms and all tagged work before the smart schedule is
                // created.
                cancelAllBackupsWithVerification()

                // Step 3: Update preferences atomically
                Timber.d("HybridBackupScheduler: Step 3: Updating preferences atomically")
                // The scheduled flag is turned off before the smart flag is turned on. The stored
                // hour and minute are kept for later use.
                setPreferenceUseCase("scheduled_backup_enabled", false)
                setPreferenceUseCase("smart_backup_enabled", true)
                Timber.d("HybridBackupScheduler: Preferences updated - Smart: true, Scheduled: false")

                // Step 4: Schedule smart backup
                Timber.d(
                        "HybridBackupScheduler: Step 4: Scheduling smart backup with WorkManager"
                )
                // Called with default arguments: no user stop and no app startup, which means
                // CANCEL_AND_REENQUEUE and a first run after 180 minutes.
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
                // The caller gets the original exception after the state is logged. The lock is
                // released on the way out.
                throw e // Re-throw to the caller
            }
        }
    }

    /**
     * Log current WorkManager state, with a timeout on each work query
     */
    suspend fun logCurrentWorkManagerState(context: String = "") {
        // Only logs; it changes no work and no preference, and swallows all errors. The parameter
        // named context is a log label and hides the Context field, which is why the queries below
        // refer to the field through this@HybridBackupScheduler.
        try {
            // An empty label gives no prefix, so lines read "[LABEL] ..." only when one is passed.
            val logPrefix = if (context.isNotEmpty()) "[$context] " else ""
            Timber.d("$TAG: ${logPrefix}=== WorkManager State Verification ===")

            // Get all backup-related work types with timeout
            val smartWorks = try {
                withTimeout(5000L) {
                    // first() takes the flow's first emission, the current state, and stops
                    // collecting, so the call does not keep observing.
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
                        // An ENQUEUED smart job is flagged here because the mode switches log this
                        // state after cancelling, when smart work should be gone.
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
                // These checks only compare preferences with the queried work and log warnings.
                // They repair nothing.
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Smart backup enabled but no WorkManager jobs found!")
            }
            // Only ENQUEUED smart work counts as active for this warning; RUNNING work does not
            // trigger it.
            if (!smartEnabled && smartWorks.any { it.state == WorkInfo.State.ENQUEUED }) {
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Smart backup disabled but active WorkManager jobs found!")
            }

            // Validate scheduled backup consistency (should use AlarmManager only)
            if (scheduledEnabled && scheduledWorks.any { it.state == WorkInfo.State.ENQUEUED }) {
                Timber.w("$TAG: ${logPrefix}❌ INCONSISTENCY: Scheduled backup enabled but WorkManager execution jobs are active (should use AlarmManager only)!")
            }

            Timber.d("$TAG: ${logPrefix}=== End WorkManager State Verification ===")

        } catch (e: Exception) {
            Timber.e(e, "$TAG: Failed to log WorkManager state")
        }
    }

    /**
     * Work infos of the periodic smart backup, the user backup and the scheduled backup execution,
     * as flows of their unique work.
     */
    private fun querySmartWorks(context: Context): Flow<List<WorkInfo>> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow("smart_backup_periodic")

    /**
     * Looks up the unique user backup name, so it returns only the fallback request enqueued by
     * triggerUserBackup.
     */
    private fun queryUserWorks(context: Context): Flow<List<WorkInfo>> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow(USER_BACKUP_WORK_NAME)

    /**
     * Looks up the unique fallback name from executeScheduledBackup. The daily alarm itself is not
     * WorkManager work and never appears here.
     */
    private fun queryScheduledWorks(context: Context): Flow<List<WorkInfo>> =
        WorkManager.getInstance(context).getWorkInfosForUniqueWorkFlow("scheduled_backup_execution")

    /**
     * Recreates the periodic smart backup after the user stopped a backup, with a full interval
     * before its first run. Returns whether the periodic work is enqueued afterwards.
     */
    suspend fun recreateSmartBackupAfterUserStop(): Boolean {
        // Uses the user-stop path, so the new periodic work waits a full 180 minutes and replaces
        // any existing work through CANCEL_AND_REENQUEUE.
        scheduleSmartBackup(enabled = true, isUserInitiatedStop = true)
        // This query has no timeout. The result is true only if a record is ENQUEUED; a RUNNING or
        // BLOCKED record, or an empty list after a swallowed scheduling failure, gives false.
        return workManager.getWorkInfosForUniqueWork("smart_backup_periodic").await()
            .any { it.state == WorkInfo.State.ENQUEUED }
    }
}
