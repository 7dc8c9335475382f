/*
 * Schedules the app's backup broadcast through AlarmManager, either on a fixed grid of every third
 * hour of the day or at a user-chosen hour and minute, and adds status, debugging and
 * manual-trigger helpers. The entry points scheduleBackupAlarms and scheduleCustomBackupAlarms
 * first check exact-alarm permission, then cancel what is pending, then compute the next trigger
 * time and pass it to the private scheduleAlarm. Every alarm targets BackupAlarmReceiver with the
 * same action, so alarms differ only by request code: 1001 for the main slot and 9999 for test
 * alarms. Each slot holds a single one-shot alarm, so a later run exists only if one of the
 * scheduleNext methods is called again.
 */
package com.obrono.gcloudbackup.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings
import com.obrono.gcloudbackup.receiver.BackupAlarmReceiver
import dagger.hilt.android.qualifiers.ApplicationContext
import java.util.Calendar
import java.util.Date
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Hilt provides one shared instance, so all callers act on the same AlarmManager and the same two
 * PendingIntent slots.
 */
@Singleton
class AlarmManagerHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val notificationHelper: AlarmPermissionNotificationHelper
) {
    
    /**
     * Looked up once at construction from the application context and reused by every method.
     */
    private val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    
    companion object {
        /**
         * Request code of the main alarm slot; scheduleAlarm, cancelBackupAlarms and
         * hasPendingAlarms must all use it to refer to the same PendingIntent.
         */
        private const val BACKUP_ALARM_REQUEST_CODE = 1001
        private const val CHECK_INTERVAL_HOURS = 3 // Check every 3 hours
    }
    
    /**
     * Resets the grid schedule. Without permission it returns after only a log line and shows no
     * notification. Otherwise it cancels the main and test alarms and then arms one grid alarm.
     * Any exception is logged and swallowed, so callers cannot tell success from failure.
     */
    fun scheduleBackupAlarms() {
        try {
            if (!canScheduleExactAlarms()) {
                Timber.w("AlarmManagerHelper: Cannot schedule exact alarms - permission denied")
                return
            }
            
            // Always cancel existing alarms first
            Timber.d("AlarmManagerHelper: Cancelling existing alarms before scheduling smart backup")
            // Cancelling first also clears any alarm in slot 9999, which a plain
            // scheduleNextBackupAlarm call would leave in place.
            cancelBackupAlarms()
            
            // Small delay after cancellation
            Thread.sleep(50)
            
            // Schedule the next backup alarm
            scheduleNextBackupAlarm()
            
            Timber.d("AlarmManagerHelper: ✅ Smart backup alarms scheduled successfully")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule backup alarms")
        }
    }
    
    /**
     * Schedule backup alarm for SMART 3-hour backups (24/7 schedule)
     */
    @JvmOverloads
    fun scheduleNextBackupAlarm(showNotificationOnFailure: Boolean = false) {
        // Computes the next grid slot from the current time and arms the main alarm.
        // showNotificationOnFailure lets a caller show the user a permission loss or an exception;
        // with the default false these are only logged. @JvmOverloads also gives Java callers a
        // no-argument form. The Calendar read here is mutated into the trigger time.
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        
        try {
            if (!canScheduleExactAlarms()) {
                Timber.w("AlarmManagerHelper: Cannot reschedule alarm - permission denied")
                if (showNotificationOnFailure) {
                    notificationHelper.showAlarmPermissionDeniedNotification()
                }
                return
            }
            
            // Example: at 14:20 the result is 15:00 today; at 22:10 it is 00:00 tomorrow.
            val nextBackupTime = calculateNextSmartBackupTime(calendar, currentHour, currentMinute)
            // scheduleAlarm catches its own exceptions and returns quietly on a past time, so the
            // log line below prints even when no alarm was set.
            scheduleAlarm(nextBackupTime.timeInMillis)
            
            Timber.d("AlarmManagerHelper: Next backup alarm scheduled for ${nextBackupTime.time}")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule next backup alarm")
            if (showNotificationOnFailure) {
                notificationHelper.showAlarmFailedNotification("Failed to reschedule alarm: ${e.message}")
            }
        }
    }
    
    /**
     * Arms the single main slot with an exact RTC_WAKEUP alarm at an absolute wall-clock time in
     * milliseconds. The PendingIntent equals the one from any earlier call, so AlarmManager
     * replaces the previous main alarm instead of adding a second one.
     */
    private fun scheduleAlarm(triggerAtMillis: Long) {
        val currentTime = System.currentTimeMillis()
        // A trigger equal to the current time counts as past and is rejected, because an exact
        // alarm set in the past fires at once.
        if (triggerAtMillis <= currentTime) {
            Timber.e("AlarmManagerHelper: Attempted to schedule alarm in the past! triggerAtMillis: $triggerAtMillis, currentTime: $currentTime")
            Timber.e("AlarmManagerHelper: This would cause immediate alarm triggering and infinite loops")
            return
        }
        
        val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
            action = "com.obrono.gcloudbackup.BACKUP_ALARM"
        }
        
        // FLAG_UPDATE_CURRENT reuses an existing matching PendingIntent; FLAG_IMMUTABLE supplies
        // the mutability flag that Android 12 and later require when creating a PendingIntent.
        val pendingIntent = PendingIntent.getBroadcast(
            context,
            BACKUP_ALARM_REQUEST_CODE,
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
        
        try {
            // This call lets the alarm fire even while the device is in Doze, though the platform
            // limits how often such alarms may fire per app while idle.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                triggerAtMillis,
                pendingIntent
            )
            
            val timeUntilAlarm = triggerAtMillis - currentTime
            // Long integer division truncates: 5,400,000 ms left gives 1 hour with a 1,800,000 ms
            // remainder, which is 30 minutes, so the log reads 1h 30m.
            val hoursUntilAlarm = timeUntilAlarm / (1000 * 60 * 60)
            val minutesUntilAlarm = (timeUntilAlarm % (1000 * 60 * 60)) / (1000 * 60)
            
            Timber.d("AlarmManagerHelper: ✅ Alarm scheduled for ${Date(triggerAtMillis)}")
            Timber.d("AlarmManagerHelper: Time until alarm: ${hoursUntilAlarm}h ${minutesUntilAlarm}m")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule alarm")
        }
    }
    
    /**
     * Cancels both slots. Each PendingIntent is rebuilt with the same component, action and
     * request code, which is enough to match, because extras such as TESTING_MODE are not part of
     * PendingIntent matching.
     */
    fun cancelBackupAlarms() {
        try {
            Timber.d("AlarmManagerHelper: Cancelling all backup alarms...")
            
            val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
            }
            
            // Cancel main alarm
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                BACKUP_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            // AlarmManager.cancel removes the scheduled alarm, and PendingIntent.cancel then
            // removes the PendingIntent itself. After that, the FLAG_NO_CREATE lookups in
            // hasPendingAlarms return null for this slot. The getBroadcast call above creates a
            // PendingIntent when none exists, and this line disposes of it right away.
            alarmManager.cancel(pendingIntent)
            pendingIntent.cancel()
            
            // Cancel any potential test alarms (different request code)
            val testIntent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
            }
            
            // 9999 has to match the value in scheduleTestAlarm and hasPendingAlarms for the test
            // slot to be found.
            val testPendingIntent = PendingIntent.getBroadcast(
                context,
                9999, // Test alarm request code
                testIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            alarmManager.cancel(testPendingIntent)
            testPendingIntent.cancel()
            
            Timber.d("AlarmManagerHelper: ✅ All backup alarms cancelled successfully")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to cancel backup alarms")
        }
    }
    
    /**
     * Before Android 12 (API 31) exact alarms need no user grant, so true is returned without
     * asking the system.
     */
    fun canScheduleExactAlarms(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            alarmManager.canScheduleExactAlarms()
        } else {
            true // Always allowed on older versions
        }
    }
    
    /**
     * Calculate next smart 3-hour backup time (24/7 schedule)
     */
    private fun calculateNextSmartBackupTime(calendar: Calendar, currentHour: Int, currentMinute: Int): Calendar {
        // SMART SCHEDULE: 3-hour intervals, 24/7 operation
        val backupHours = listOf(0, 3, 6, 9, 12, 15, 18, 21)
        
        // Picks the first grid hour strictly greater than the current hour and mutates the given
        // Calendar to that hour with minute, second and millisecond at zero. Because the test is
        // strictly greater, an alarm handled at 15:00 yields 18:00 and not 15:00 again.
        // currentMinute is only logged.
        Timber.d("AlarmManagerHelper: ⏰ Calculating next backup time...")
        Timber.d("AlarmManagerHelper: Current time: $currentHour:${String.format("%02d", currentMinute)}")
        Timber.d("AlarmManagerHelper: Available backup hours: $backupHours")
        Timber.d("AlarmManagerHelper: 24/7 mode - finding next 3-hour interval")
        
        // Find next backup hour that's in the future
        val nextHour = backupHours.firstOrNull { it > currentHour }
        
        if (nextHour != null) {
            // Schedule for next hour today
            calendar.apply {
                set(Calendar.HOUR_OF_DAY, nextHour)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            Timber.d("AlarmManagerHelper: Next backup today at ${nextHour}:00")
        } else {
            // All hours for today passed, schedule for first hour tomorrow
            calendar.apply {
                // From 21:00 on no grid hour is greater, so the date moves one day forward, with
                // month and year rollover done by Calendar, and the hour is set to 0. Example:
                // 22:10 on a month's last day gives 00:00 on the first of the next month.
                add(Calendar.DATE, 1)
                set(Calendar.HOUR_OF_DAY, backupHours.first())
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            Timber.d("AlarmManagerHelper: Next backup tomorrow at ${backupHours.first()}:00")
        }
        
        // Add safety check to prevent scheduling in the past
        if (calendar.timeInMillis <= System.currentTimeMillis()) {
            Timber.w("AlarmManagerHelper: Calculated time is in the past, adding 3 hours")
            // Taken only when the computed instant is not after the current clock. Adding three
            // hours keeps the result on the grid.
            calendar.add(Calendar.HOUR_OF_DAY, 3)
        }
        
        // Returns the same instance it received, which now holds the trigger time.
        return calendar
    }
    
    /**
     * On API 31 and later, when exact alarms are not granted, this returns an intent that opens
     * the system screen where the user can grant them. Otherwise it returns null, so callers can
     * skip the prompt. FLAG_ACTIVITY_NEW_TASK allows starting the screen from a non-activity
     * context such as the application context.
     */
    fun requestExactAlarmPermission(): Intent? {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms()) {
            Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
        } else {
            null
        }
    }
    
    /**
     * Builds a multi-line readable report. The backup-times line is fixed text that does not read
     * the hour list in calculateNextSmartBackupTime, so changing one leaves the other as it is.
     */
    fun getAlarmStatus(): String {
        val canSchedule = canScheduleExactAlarms()
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        val withinWindow = isWithinBackupWindow(currentHour)
        
        return buildString {
            appendLine("AlarmManager Status:")
            appendLine("- Can schedule exact alarms: $canSchedule")
            appendLine("- Current time: ${calendar.time}")
            appendLine("- Current hour: ${currentHour}:${String.format("%02d", currentMinute)}")
            appendLine("- Backup schedule: 24/7 every 3 hours")
            appendLine("- Backup times: 12:00 AM, 3:00 AM, 6:00 AM, 9:00 AM, 12:00 PM, 3:00 PM, 6:00 PM, 9:00 PM")
            appendLine("- Within backup window: $withinWindow")
            
            // Calculate next backup time
            val tempCalendar = Calendar.getInstance()
            // A separate Calendar keeps the current-time reading intact. The next time is
            // computed, not read from AlarmManager, so it shows where a grid alarm would go even
            // when none is set or a custom time is in use.
            val nextBackup = calculateNextSmartBackupTime(tempCalendar, currentHour, currentMinute)
            val timeUntilNext = nextBackup.timeInMillis - System.currentTimeMillis()
            val hoursUntilNext = timeUntilNext / (1000 * 60 * 60)
            val minutesUntilNext = (timeUntilNext % (1000 * 60 * 60)) / (1000 * 60)
            
            appendLine("- Next backup scheduled: ${nextBackup.time}")
            appendLine("- Time until next backup: ${hoursUntilNext}h ${minutesUntilNext}m")
            
            // Add warning if next backup is in the past
            if (timeUntilNext <= 0) {
                // A non-positive remainder also passes the under-one-minute check below, so both
                // warnings print together.
                appendLine("- ⚠️ WARNING: Next backup time is in the past!")
            }
            
            // Add warning if next backup is very soon
            if (timeUntilNext < 60000) { // Less than 1 minute
                // Remaining times under 60,000 ms print as 0m, since minutes are truncated.
                appendLine("- ⚠️ WARNING: Next backup is very soon (${minutesUntilNext}m)")
            }
        }
    }
    
    /**
     * Check if we're within the backup window (always true in 24/7 mode)
     */
    private fun isWithinBackupWindow(hour: Int): Boolean {
        // Always true: no time restrictions
        return true
    }
    
    /**
     * Debugging function to analyze alarm scheduling logic
     */
    fun debugAlarmScheduling(): String {
        // Compares two hour-selection rules over the grid and reports the current time, both picks
        // and a test trigger. The first rule also accepts the current grid hour while the minute
        // is below 30. At 15:10 it picks 15 and the second rule picks 18, so the loop line prints
        // because the first pick equals the current hour.
        val calendar = Calendar.getInstance()
        val currentHour = calendar.get(Calendar.HOUR_OF_DAY)
        val currentMinute = calendar.get(Calendar.MINUTE)
        val backupHours = listOf(0, 3, 6, 9, 12, 15, 18, 21)
        
        return buildString {
            appendLine("=== ALARM SCHEDULING DEBUG ===")
            appendLine("Current time: $currentHour:${String.format("%02d", currentMinute)}")
            appendLine("Available backup hours: $backupHours")
            
            // Test old logic
            val oldNextHour = backupHours.firstOrNull { hour ->
                hour > currentHour || (hour == currentHour && currentMinute < 30)
            }
            appendLine("Old logic next hour: $oldNextHour")
            
            // Test new logic
            val newNextHour = backupHours.firstOrNull { it > currentHour }
            appendLine("New logic next hour: $newNextHour")
            
            // Check for logic differences
            if (oldNextHour != newNextHour) {
                appendLine("⚠️ LOGIC CHANGE: $oldNextHour -> $newNextHour")
                if (oldNextHour == currentHour) {
                    appendLine("❌ OLD LOGIC WOULD CAUSE LOOP: Scheduling same hour")
                }
            }
            
            // Test alarm time calculation
            val testCalendar = Calendar.getInstance()
            // The test time keeps today's date. After 21:00 newNextHour is null and 0 is used, so
            // 00:00 today lies in the past and the past-time line prints; in the other cases the
            // time falls later today.
            testCalendar.apply {
                set(Calendar.HOUR_OF_DAY, newNextHour ?: 0)
                set(Calendar.MINUTE, 0)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            val timeUntilTest = testCalendar.timeInMillis - System.currentTimeMillis()
            appendLine("Test scheduled time: ${testCalendar.time}")
            // Shown in whole seconds; a negative value means the test time has already passed.
            appendLine("Time until test: ${timeUntilTest / 1000}s")
            
            if (timeUntilTest <= 0) {
                appendLine("❌ PROBLEM: Test time is in the past!")
            } else {
                appendLine("✅ Test time is in the future")
            }
            
            appendLine("=== END DEBUG ===")
        }
    }
    
    /**
     * Trigger backup alarm manually for testing purposes
     */
    fun triggerBackupAlarmForTesting() {
        // Sends the broadcast straight to BackupAlarmReceiver, without AlarmManager, so it is
        // delivered right away, needs no exact-alarm permission and leaves the scheduled alarms
        // untouched. The explicit component means only that receiver gets it.
        try {
            val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
                putExtra("TESTING_MODE", true)
            }
            
            context.sendBroadcast(intent)
            Timber.d("AlarmManagerHelper: Manually triggered backup alarm for testing")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to trigger backup alarm for testing")
        }
    }
    
    /**
     * Trigger backup alarm with state reset for fresh testing
     */
    fun triggerBackupAlarmWithStateReset() {
        try {
            // The same direct broadcast as triggerBackupAlarmForTesting, with RESET_STATE added as
            // an extra; its effect depends on the receiver.
            val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
                putExtra("TESTING_MODE", true)
                putExtra("RESET_STATE", true)
            }
            
            context.sendBroadcast(intent)
            Timber.d("AlarmManagerHelper: Manually triggered backup alarm with state reset")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to trigger backup alarm with state reset")
        }
    }
    
    /**
     * Schedule a test alarm for debugging purposes
     */
    fun scheduleTestAlarm() {
        // Arms a one-off alarm ten seconds ahead in slot 9999, so it neither replaces nor is
        // replaced by the main alarm. A second call within ten seconds replaces the first test
        // alarm. There is no permission check here: on API 31 and later without the grant, the
        // call throws and only the log records it.
        try {
            val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
                putExtra("TESTING_MODE", true)
            }
            
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                9999, // Use different request code for test alarms
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            val testTime = System.currentTimeMillis() + (10 * 1000) // 10 seconds from now
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                testTime,
                pendingIntent
            )
            
            Timber.d("AlarmManagerHelper: Test alarm scheduled for ${Date(testTime)}")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule test alarm")
        }
    }
    
    /**
     * Schedule custom time backup alarms
     */
    fun scheduleCustomBackupAlarms(hour: Int, minute: Int) {
        // Unlike scheduleBackupAlarms, this shows a notification both on permission denial and on
        // an exception. It uses the same main slot, so the custom alarm replaces any grid alarm.
        try {
            if (!canScheduleExactAlarms()) {
                Timber.w("AlarmManagerHelper: Cannot schedule custom backup alarms - permission denied")
                notificationHelper.showAlarmPermissionDeniedNotification()
                return
            }
            
            // Always cancel existing alarms first
            Timber.d("AlarmManagerHelper: Cancelling existing alarms before scheduling custom backup")
            cancelBackupAlarms()
            
            // Small delay after cancellation
            Thread.sleep(50)
            
            // Schedule custom backup time
            scheduleNextCustomBackupAlarm(hour, minute)
            
            Timber.d("AlarmManagerHelper: ✅ Custom backup alarms scheduled for ${hour}:${String.format("%02d", minute)}")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule custom backup alarms")
            notificationHelper.showAlarmFailedNotification("Failed to schedule backup: ${e.message}")
        }
    }
    
    /**
     * Schedule next custom backup alarm
     */
    fun scheduleNextCustomBackupAlarm(hour: Int, minute: Int) {
        // Targets today at hour:minute:00.000, or the same time tomorrow if that moment is not
        // after now. Example: at 14:00, 02:30 has passed, so it goes to 02:30 tomorrow, while
        // 18:45 stays today. Calendar is lenient by default, so a value such as hour 25 rolls into
        // the next day instead of throwing.
        val calendar = Calendar.getInstance()
        
        try {
            if (!canScheduleExactAlarms()) {
                Timber.w("AlarmManagerHelper: Cannot reschedule custom alarm - permission denied")
                notificationHelper.showAlarmPermissionDeniedNotification()
                return
            }
            
            // Set custom time
            calendar.apply {
                set(Calendar.HOUR_OF_DAY, hour)
                set(Calendar.MINUTE, minute)
                set(Calendar.SECOND, 0)
                set(Calendar.MILLISECOND, 0)
            }
            
            // If time has passed today, schedule for tomorrow
            if (calendar.timeInMillis <= System.currentTimeMillis()) {
                // A time equal to now counts as passed, in line with scheduleAlarm, which would
                // otherwise reject it.
                calendar.add(Calendar.DATE, 1)
            }
            
            // This sets only one alarm; the next day's run needs another call to this method.
            scheduleAlarm(calendar.timeInMillis)
            
            Timber.d("AlarmManagerHelper: Next custom backup alarm scheduled for ${calendar.time}")
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to schedule next custom backup alarm")
            notificationHelper.showAlarmFailedNotification("Failed to reschedule backup: ${e.message}")
        }
    }
    
    /**
     * Check if there are any pending main or test alarms
     */
    fun hasPendingAlarms(): Boolean {
        // Checks both slots with FLAG_NO_CREATE, which returns null instead of creating a
        // PendingIntent when no match exists. The result shows whether a PendingIntent is still
        // registered, not what AlarmManager holds. Because cancelBackupAlarms also calls
        // PendingIntent.cancel, this returns false after it. An exception also yields false.
        return try {
            var hasPending = false
            
            // Check main backup alarm
            val intent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
            }
            
            val pendingIntent = PendingIntent.getBroadcast(
                context,
                BACKUP_ALARM_REQUEST_CODE,
                intent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            
            if (pendingIntent != null) {
                hasPending = true
            }
            
            // Check test alarm
            val testIntent = Intent(context, BackupAlarmReceiver::class.java).apply {
                action = "com.obrono.gcloudbackup.BACKUP_ALARM"
            }
            
            val testPendingIntent = PendingIntent.getBroadcast(
                context,
                9999,
                testIntent,
                PendingIntent.FLAG_NO_CREATE or PendingIntent.FLAG_IMMUTABLE
            )
            
            if (testPendingIntent != null) {
                hasPending = true
            }
            
            if (!hasPending) {
                Timber.d("AlarmManagerHelper: ✅ No pending alarms found")
            } else {
                Timber.d("AlarmManagerHelper: ⚠️ Found pending alarms - Main: ${pendingIntent != null}, Test: ${testPendingIntent != null}")
            }
            
            hasPending
        } catch (e: Exception) {
            Timber.e(e, "AlarmManagerHelper: Failed to check pending alarms")
            false
        }
    }
    
    /**
     * Verify that all alarms are properly cancelled
     */
    fun verifyAlarmCancellation(): String {
        // The report depends only on hasPendingAlarms, so an exception inside it is shown as no
        // pending alarms.
        val hasPending = hasPendingAlarms()
        
        return buildString {
            appendLine("=== ALARM CANCELLATION VERIFICATION ===")
            appendLine("Pending alarms found: ${if (hasPending) "❌ YES" else "✅ NO"}")
            
            if (hasPending) {
                appendLine("⚠️ WARNING: Some alarms may still be active!")
                appendLine("Recommendation: Restart the app or device to clear all alarms")
            } else {
                appendLine("✅ SUCCESS: All alarms have been cancelled")
            }
            
            appendLine("=== END VERIFICATION ===")
        }
    }
}
