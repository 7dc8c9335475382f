/*
 * Tracks how long data-sync foreground services run on each local day on API 35 and above, and
 * posts escalating notifications as the total nears a six-hour cap. Services report through
 * onServiceStart and onServiceStop. A session's length is added to an atomic daily counter only
 * when it stops, then saved through the preference use cases and checked against four thresholds.
 * The counter, the per-day notification flags and lastResetDate are shared by callers, the IO load
 * and save coroutines and an endless midnight loop. Every reset clears all of them.
 */
package com.obrono.gcloudbackup.monitor

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.ServiceInfo
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import dagger.hilt.android.qualifiers.ApplicationContext
import java.time.LocalDate
import java.util.concurrent.ConcurrentHashMap
import java.util.concurrent.atomic.AtomicLong
import javax.inject.Inject
import javax.inject.Singleton
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.delay
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.launch
import timber.log.Timber

/**
 * Monitors six-hour foreground service time quota and sends notifications
 * before hitting the 6-hour daily limit on Android 15+ (API 35+).
 * 
 * Features:
 * - Usage tracking across data sync foreground services
 * - Notifications at 3h, 4.5h, 5.5h, 5.75h usage milestones
 * - Manual quota reset support
 * - Automatic daily reset at midnight
 */
@Singleton
class ServiceTimeMonitor @Inject constructor(
    @ApplicationContext private val context: Context,
    private val getPreferenceUseCase: GetPreferenceUseCase,
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    
    companion object {
        private const val TAG = "ServiceTimeMonitor"
        
        // Android 15 limits
        private const val DAILY_LIMIT_MS = 6 * 60 * 60 * 1000L // 6 hours in milliseconds
        
        // Notification thresholds
        private const val INFO_THRESHOLD_MS = 3 * 60 * 60 * 1000L        // 3 hours
        /**
         * 16,200,000 ms. The thresholds ascend INFO < WARNING < CRITICAL < URGENT < DAILY_LIMIT,
         * and checkAndNotifyThresholds tests them from the top down, so the ordering matters.
         */
        private const val WARNING_THRESHOLD_MS = 4 * 60 * 60 * 1000L + 30 * 60 * 1000L  // 4.5 hours
        private const val CRITICAL_THRESHOLD_MS = 5 * 60 * 60 * 1000L + 30 * 60 * 1000L // 5.5 hours
        private const val URGENT_THRESHOLD_MS = 5 * 60 * 60 * 1000L + 45 * 60 * 1000L   // 5.75 hours
        
        // Notification IDs
        private const val NOTIFICATION_ID_INFO = 9000
        /**
         * Each level has its own ID, so the levels can be shown side by side. Posting again with
         * the same ID replaces that level's earlier notification.
         */
        private const val NOTIFICATION_ID_WARNING = 9001
        private const val NOTIFICATION_ID_CRITICAL = 9002
        private const val NOTIFICATION_ID_URGENT = 9003
        private const val NOTIFICATION_ID_TIMEOUT = 9004
        private const val NOTIFICATION_ID_QUOTA_APPROACHING = 9005
        
        /**
         * Every builder in this class posts to this channel, which createNotificationChannel
         * registers from init.
         */
        private const val NOTIFICATION_CHANNEL_ID = "service_time_alerts"
        
        // Preference keys
        private const val PREF_DAILY_USAGE = "service_time_daily_usage"
        /**
         * Written with LocalDate.toString and read back with LocalDate.parse, so it holds an ISO
         * date such as 2024-03-01 form.
         */
        private const val PREF_LAST_RESET_DATE = "service_time_last_reset"
    }
    
    /**
     * The compat manager posts notifications, while the platform manager below is used only to
     * register the channel.
     */
    private val notificationManager = NotificationManagerCompat.from(context)
    private val systemNotificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
    
    // Track notifications per day (reset at midnight)
    private var hasShownInfo = false
    /**
     * Each flag is set at most once per period by checkAndNotifyThresholds and cleared only by
     * resetDailyUsage.
     */
    private var hasShownWarning = false  
    private var hasShownCritical = false
    private var hasShownUrgent = false
    
    // Daily usage tracking
    private val dailyUsageCounter = AtomicLong(0L) // Daily total in milliseconds
    /**
     * Holds one start time per service name. A second start under the same name replaces the
     * earlier start time, so only the later stretch is counted.
     */
    private val sessionStartTimes = ConcurrentHashMap<String, Long>() // serviceName -> startTime
    /**
     * The day the counter belongs to. It starts as today and is replaced by the saved date once
     * loadDailyUsage finishes, if one was saved.
     */
    private var lastResetDate = LocalDate.now()
    /**
     * Seeded with the current time so request codes differ between runs, as explained in
     * createAppOpenIntent.
     */
    private val nextRequestCode = AtomicLong(System.currentTimeMillis())
    
    /**
     * Carries the preference reads and writes and the midnight loop off the caller's thread.
     */
    private val scope = CoroutineScope(Dispatchers.IO)
    
    /**
     * The channel is created before anything can post to it. The load and the loop are only
     * launched, so the constructor returns before saved usage is in the counter.
     */
    init {
        createNotificationChannel()
        loadDailyUsage()
        scheduleDailyReset()
    }

    /**
     * Get current daily usage in milliseconds
     */
    fun getDailyUsage(): Long {
        // Running sessions add nothing until onServiceStop. A service that has run for two hours
        // but not yet stopped therefore counts as zero here.
        return dailyUsageCounter.get() // Daily total includes all sessions today
    }
    
    /**
     * Get remaining time before daily limit (6 hours)
     */
    fun getRemainingTime(): Long {
        // Clamped because nothing caps the counter. For example, 6.5 hours of usage would give
        // minus 30 minutes, which returns 0.
        return (DAILY_LIMIT_MS - dailyUsageCounter.get()).coerceAtLeast(0L)
    }

    /**
     * Called when a foreground service starts
     * @param serviceName unique identifier for the service
     * @param serviceType the foreground service type (e.g., FOREGROUND_SERVICE_TYPE_DATA_SYNC)
     */
    fun onServiceStart(serviceName: String, serviceType: Int) {
        // Check for Android 15+ (API 35) for the new 6-hour limits
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            // Only data sync services are tracked
            if (serviceType == ServiceInfo.FOREGROUND_SERVICE_TYPE_DATA_SYNC) {
                // The day check runs before the start time is recorded, so a start after midnight
                // is measured against a fresh counter.
                resetIfNewDay() // Ensure we're tracking the right day
                sessionStartTimes[serviceName] = System.currentTimeMillis()
                // Only finished sessions are in this total, so a start fires a notification only
                // if earlier sessions already crossed a threshold.
                val currentDailyUsage = dailyUsageCounter.get()
                Timber.d("$TAG: $serviceName started. Daily usage: ${formatTime(currentDailyUsage)} / ${formatTime(DAILY_LIMIT_MS)}")
                
                // Check if we need to notify based on daily total
                checkAndNotifyThresholds(currentDailyUsage)
            }
        }
    }
    
    /**
     * Called when a foreground service stops
     */
    fun onServiceStop(serviceName: String) {
        // remove returns null for an unknown name, a service already stopped, or one that
        // onServiceStart skipped because of API level or type. In each case nothing is added, so a
        // double stop counts once.
        val startTime = sessionStartTimes.remove(serviceName)
        if (startTime != null) {
            // Wall-clock difference. The whole session goes to whatever counter is current when it
            // stops, even if a midnight reset happened while it ran.
            val sessionDuration = System.currentTimeMillis() - startTime
            // addAndGet returns the sum after this addition atomically, so concurrent stops each
            // save and check a distinct total.
            val newDailyTotal = dailyUsageCounter.addAndGet(sessionDuration)
            Timber.d("$TAG: $serviceName stopped. Runtime: ${formatTime(sessionDuration)}, Daily total: ${formatTime(newDailyTotal)}")
            
            // Save updated daily total
            saveDailyUsage(newDailyTotal)
            
            // Check thresholds with new daily total
            checkAndNotifyThresholds(newDailyTotal)
        }
    }

    /**
     * Check if user is approaching quota limit (5.5+ hours used)
     */
    fun isApproachingQuota(): Boolean {
        // 5.5 hours, i.e. 19,800,000 ms, the same level as the critical notification.
        return dailyUsageCounter.get() >= CRITICAL_THRESHOLD_MS
    }
    
    /**
     * Reset daily usage and clear notification flags
     * Called manually or by the midnight schedule
     */
    fun resetDailyUsage(reason: String = "manual") {
        // Captured before zeroing so the log line can report what was discarded.
        val previousUsage = formatTime(dailyUsageCounter.get())
        // sessionStartTimes is left alone, so a session running across the reset is still added in
        // full when it stops.
        dailyUsageCounter.set(0L)
        
        // Reset all notification flags
        hasShownInfo = false
        hasShownWarning = false  
        hasShownCritical = false
        hasShownUrgent = false
        
        // Save reset
        saveDailyUsage(0L)
        
        Timber.i("$TAG: Daily usage reset ($reason) - Previous usage: $previousUsage, New quota: ${formatTime(DAILY_LIMIT_MS)}")
    }
    
    /**
     * Show quota approaching notification
     */
    fun showQuotaApproachingNotification() {
        // The time left here ignores sessions still running, as getRemainingTime does.
        val remaining = getRemainingTime()
        val remainingText = formatTime(remaining)
        
        // The tap and the refresh action both open MainActivity, but each carries its own reason
        // extra.
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gcloud_branding)
            .setContentTitle(context.getString(R.string.notification_backup_time_low))
            .setContentText(context.getString(R.string.notification_backup_time_low_desc, remainingText))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_working_hard, remainingText))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent("quota_approaching_tap"))
            .addAction(
                0,
                context.getString(R.string.notification_action_refresh_backup_time),
                createAppOpenIntent("refresh_backup_time")
            )
            .setColor(android.graphics.Color.parseColor("#0066CC"))
            .build()
        
        // Uses a fixed ID, so calling this again replaces the previous quota-approaching
        // notification.
        notificationManager.notify(NOTIFICATION_ID_QUOTA_APPROACHING, notification)
    }
    
    /**
     * The when runs only the first matching branch, so one call posts at most one notification:
     * the highest unshown level at or below the usage. For example, a total jumping from 0 to 5.8
     * hours posts urgent. Later checks at that total then post critical, then warning, then info,
     * one per call.
     */
    private fun checkAndNotifyThresholds(currentUsage: Long) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.VANILLA_ICE_CREAM) {
            when {
                currentUsage >= URGENT_THRESHOLD_MS && !hasShownUrgent -> {
                    showUrgentNotification(currentUsage)
                    hasShownUrgent = true
                }
                currentUsage >= CRITICAL_THRESHOLD_MS && !hasShownCritical -> {
                    showCriticalNotification(currentUsage)
                    hasShownCritical = true
                }
                currentUsage >= WARNING_THRESHOLD_MS && !hasShownWarning -> {
                    showWarningNotification(currentUsage)
                    hasShownWarning = true
                }
                currentUsage >= INFO_THRESHOLD_MS && !hasShownInfo -> {
                    showInfoNotification(currentUsage)
                    hasShownInfo = true
                }
            }
        }
    }
    
    private fun showInfoNotification(currentUsage: Long) {
        // Not clamped. At 3 h 10 min of usage this gives 2 h 50 min, which formatTime renders as
        // "2 hours 50 min".
        val remaining = DAILY_LIMIT_MS - currentUsage
        val remainingText = formatTime(remaining)
        
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gcloud_branding)
            .setContentTitle(context.getString(R.string.notification_backup_working_great))
            .setContentText(context.getString(R.string.notification_backup_halfway))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_files_protected, remainingText))
            )
            .setPriority(NotificationCompat.PRIORITY_LOW)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent())
            .build()
        
        notificationManager.notify(NOTIFICATION_ID_INFO, notification)
    }
    
    private fun showWarningNotification(currentUsage: Long) {
        val remaining = DAILY_LIMIT_MS - currentUsage
        val remainingText = formatTime(remaining)
        
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gcloud_branding)
            .setContentTitle(context.getString(R.string.notification_backup_progress))
            .setContentText(context.getString(R.string.notification_backup_progress_desc))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_steadily_working, remainingText))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent())
            .addAction(
                0,
                context.getString(R.string.notification_action_view_backup_status),
                createAppOpenIntent()
            )
            .build()
        
        notificationManager.notify(NOTIFICATION_ID_WARNING, notification)
    }
    
    private fun showCriticalNotification(currentUsage: Long) {
        val remaining = DAILY_LIMIT_MS - currentUsage
        // Integer division truncates, so 29.9 minutes left shows as 29.
        val remainingMinutes = (remaining / 60000).toInt()
        
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gcloud_branding)
            .setContentTitle(context.getString(R.string.notification_backup_time_low))
            .setContentText(context.getString(R.string.notification_backup_open_app))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_busy_protecting, remainingMinutes))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent("critical_quota_tap"))
            .addAction(
                0,
                context.getString(R.string.notification_action_refresh_backup_time),
                createAppOpenIntent("critical_refresh_time")
            )
            .setColor(android.graphics.Color.parseColor("#0066CC"))
            .build()
        
        notificationManager.notify(NOTIFICATION_ID_CRITICAL, notification)
    }
    
    private fun showUrgentNotification(currentUsage: Long) {
        val remaining = DAILY_LIMIT_MS - currentUsage
        // At 5 h 50 min of usage, 600,000 ms remain, which shows as 10 minutes.
        val remainingMinutes = (remaining / 60000).toInt()
        
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_warning)
            .setContentTitle(context.getString(R.string.notification_backup_last_chance))
            .setContentText(context.getString(R.string.notification_backup_last_chance_desc, remainingMinutes))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_time_almost_up, remainingMinutes))
            )
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent("urgent_quota_tap"))
            .addAction(
                0,
                context.getString(R.string.notification_action_refresh_now),
                createAppOpenIntent("urgent_refresh_now")
            )
            .setColor(android.graphics.Color.parseColor("#FF6B6B"))
            .build()
        
        notificationManager.notify(NOTIFICATION_ID_URGENT, notification)
    }
    
    /**
     * Show timeout notification when foreground service time limit is reached.
     */
    fun showTimeoutNotification() {
        // Not tied to the counter or the flags. It is posted only when a caller invokes it.
        val notification = NotificationCompat.Builder(context, NOTIFICATION_CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_gcloud_branding)
            .setContentTitle(context.getString(R.string.notification_backup_complete))
            .setContentText(context.getString(R.string.notification_backup_complete_desc))
            .setStyle(
                NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_working_hard_complete))
            )
            .setPriority(NotificationCompat.PRIORITY_DEFAULT)
            .setAutoCancel(true)
            .setContentIntent(createAppOpenIntent("timeout_complete_tap"))
            .addAction(
                0,
                context.getString(R.string.notification_action_continue_backing_up),
                createAppOpenIntent("continue_backup")
            )
            .build()
        
        notificationManager.notify(NOTIFICATION_ID_TIMEOUT, notification)
    }
    
    private fun createNotificationChannel() {
        // IMPORTANCE_DEFAULT sets the channel level. PRIORITY_HIGH on the urgent builder affects
        // only behaviour before channels existed.
        val channel = NotificationChannel(
            NOTIFICATION_CHANNEL_ID,
            context.getString(R.string.notification_channel_backup_optimization),
            NotificationManager.IMPORTANCE_DEFAULT
        ).apply {
            description = context.getString(R.string.notification_channel_backup_optimization_description)
            setShowBadge(true)
            enableLights(true)
            lightColor = android.graphics.Color.BLUE
            enableVibration(false)
        }
        systemNotificationManager.createNotificationChannel(channel)
    }
    
    /**
     * Info and warning notifications use the default reason. Every other caller passes its own
     * string, which is put into the intent's extras.
     */
    private fun createAppOpenIntent(reason: String = "quota_notification"): PendingIntent {
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK is needed because the activity is started from the application context.
            // CLEAR_TOP reuses an existing MainActivity and drops activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            putExtra("quota_reset_reason", reason)
        }
        // The request code comes from a counter seeded with the current time, truncated to Int, so
        // separate calls get distinct PendingIntents. Without that, FLAG_UPDATE_CURRENT would overwrite
        // the "quota_reset_reason" extra of an earlier matching intent. FLAG_IMMUTABLE sets the
        // mutability that API 31+ requires.
        return PendingIntent.getActivity(
            context,
            nextRequestCode.incrementAndGet().toInt(), // Unique request code
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }
    
    /**
     * Format milliseconds into readable time string
     */
    private fun formatTime(milliseconds: Long): String {
        // For 9,060,000 ms, hours = 2 and minutes = 31, giving "2 hours 31 min". For 60,000 ms the
        // result is "1 minute".
        val hours = milliseconds / (60 * 60 * 1000)
        val minutes = (milliseconds % (60 * 60 * 1000)) / (60 * 1000)
        return if (hours > 0) {
            "$hours hour${if (hours == 1L) "" else "s"} ${minutes} min"
        } else {
            "$minutes minute${if (minutes == 1L) "" else "s"}"
        }
    }
    
    /**
     * Check if we've crossed into a new day and reset if needed
     */
    private fun resetIfNewDay() {
        // Uses the system default time zone, the same zone the midnight loop uses.
        val currentDate = LocalDate.now()
        // lastResetDate starts as today, so calls on the same day never reset.
        if (currentDate != lastResetDate) {
            resetDailyUsage("new day: $currentDate")
            lastResetDate = currentDate
        }
    }
    
    /**
     * Load daily usage from preferences
     */
    private fun loadDailyUsage() {
        // Runs after the constructor has returned. Until it sets the counter, any reads see 0, and
        // any session stopped in the meantime is overwritten by the saved value.
        scope.launch {
            try {
                // first() takes the flow's current value. If the stored type differs, the cast
                // throws, the exception is caught below and the counter is left unchanged.
                val savedUsage = getPreferenceUseCase(PREF_DAILY_USAGE, 0L).first() as Long
                val savedResetDate = getPreferenceUseCase(PREF_LAST_RESET_DATE, "").first() as String
                
                dailyUsageCounter.set(savedUsage)
                // An empty string means no date was ever saved, so today's date is kept.
                if (savedResetDate.isNotEmpty()) {
                    lastResetDate = LocalDate.parse(savedResetDate)
                }
                
                // Check if we need to reset for a new day
                resetIfNewDay()
                
                Timber.d("$TAG: Loaded daily usage: ${formatTime(savedUsage)}")
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to load daily usage")
            }
        }
    }
    
    /**
     * Save daily usage to preferences
     */
    private fun saveDailyUsage(usage: Long) {
        // Each save is its own coroutine, so two quick saves may finish in either order.
        scope.launch {
            try {
                setPreferenceUseCase(PREF_DAILY_USAGE, usage)
                // The date is stored with the total so a later load can tell whether the total
                // belongs to today.
                setPreferenceUseCase(PREF_LAST_RESET_DATE, lastResetDate.toString())
            } catch (e: Exception) {
                Timber.e(e, "$TAG: Failed to save daily usage")
            }
        }
    }
    
    /**
     * Schedule automatic daily reset at midnight
     */
    private fun scheduleDailyReset() {
        // The delay is recomputed from the zone's start of the next day on every pass, so shorter
        // or longer days around clock changes still end at local midnight.
        scope.launch {
            while (true) {
                val now = System.currentTimeMillis()
                val nextMidnight = LocalDate.now().plusDays(1).atStartOfDay()
                    .atZone(java.time.ZoneId.systemDefault()).toInstant().toEpochMilli()
                // At 23:00 local time, delay is 3,600,000 ms.
                val delay = nextMidnight - now
                
                delay(delay)
                // The date is updated before the reset, so the save it launches stores the new
                // day.
                lastResetDate = LocalDate.now()
                resetDailyUsage("midnight schedule")
            }
        }
    }
    
    /**
     * Manual quota reset for UI calls
     */
    fun manualQuotaReset() {
        // Same effect as the midnight reset, except lastResetDate is not changed.
        resetDailyUsage("manual UI reset")
    }
    
    /**
     * Get detailed usage status
     */
    fun getDetailedStatus(): ServiceTimeStatus {
        // usagePercentage at 3 hours is 50.0. It exceeds 100 once usage passes six hours, while
        // remainingMs stays at 0.
        return ServiceTimeStatus(
            dailyUsageMs = dailyUsageCounter.get(),
            remainingMs = getRemainingTime(),
            usagePercentage = (dailyUsageCounter.get() * 100.0f / DAILY_LIMIT_MS),
            activeSessions = sessionStartTimes.size,
            hasShownInfoNotification = hasShownInfo,
            hasShownWarningNotification = hasShownWarning,
            hasShownCriticalNotification = hasShownCritical,
            hasShownUrgentNotification = hasShownUrgent
        )
    }
}

/**
 * Data class for detailed service time status
 */
data class ServiceTimeStatus(
    val dailyUsageMs: Long,
    val remainingMs: Long,
    val usagePercentage: Float,
    val activeSessions: Int,
    val hasShownInfoNotification: Boolean,
    val hasShownWarningNotification: Boolean,
    val hasShownCriticalNotification: Boolean,
    val hasShownUrgentNotification: Boolean
)
