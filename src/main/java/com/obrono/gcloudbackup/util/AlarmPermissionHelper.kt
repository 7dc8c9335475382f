package com.obrono.gcloudbackup.util

import android.app.AlarmManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.os.Build
import android.provider.Settings

import timber.log.Timber

/**
 * Every check here treats API levels below 31 as always allowed and returns true without asking
 * AlarmManager.
 */
object AlarmPermissionHelper {
    
    /**
     * Check if the app can schedule exact alarms
     * Required for Android 12+ (API 31+)
     * Note: On Android 16+ use canScheduleExactAlarmsReliable(), which also verifies by scheduling a test alarm
     */
    fun canScheduleExactAlarms(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S) {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            alarmManager.canScheduleExactAlarms()
        } else {
            // On Android 11 and below, exact alarms are always allowed
            true
        }
    }
    
    /**
     * Check for exact alarm permission that, on Android 16+, additionally
     * schedules and cancels a test alarm to confirm scheduling works.
     *
     * @param context Application context
     * @return true if exact alarms can be scheduled, false otherwise
     */
    fun canScheduleExactAlarmsReliable(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true // Android 11 and below always allow exact alarms
        }
        
        val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
        val basicCheck = alarmManager.canScheduleExactAlarms()
        
        if (!basicCheck) {
            Timber.d("AlarmPermissionHelper: canScheduleExactAlarms() returned false")
            return false
        }
        
        // On Android 16+, perform additional verification
        if (Build.VERSION.SDK_INT >= 36) {
            // This is reached only when basicCheck is already true, so the result equals the
            // test-alarm verification. That call repeats the canScheduleExactAlarms() check before
            // it schedules anything.
            return basicCheck && verifyAlarmSchedulingCapability(context)
        }
        
        return basicCheck
    }
    
    /**
     * Get intent to open exact alarm permission settings page
     */
    fun getExactAlarmPermissionIntent(): Intent {
        return Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
            // NEW_TASK is required because callers may start this from an application or service
            // context rather than an Activity.
            addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        }
    }
    
    /**
     * Request exact alarm permission by opening settings
     * Returns true if permission request was initiated, false if not needed
     */
    fun requestExactAlarmPermission(context: Context): Boolean {
        // Returns false both when no request is needed and when launching settings throws, so
        // callers cannot tell the two apart.
        return try {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S && !canScheduleExactAlarms(context)) {
                val intent = getExactAlarmPermissionIntent()
                context.startActivity(intent)
                true // Permission request was initiated
            } else {
                false // Permission not needed or already granted
            }
        } catch (e: Exception) {
            Timber.e(e, "Failed to request exact alarm permission")
            false
        }
    }
    
    /**
     * Get human-readable status message for alarm permissions
     */
    fun getAlarmPermissionStatusMessage(context: Context): String {
        return when {
            Build.VERSION.SDK_INT < Build.VERSION_CODES.S -> {
                "Exact alarm permission not required on this Android version."
            }
            canScheduleExactAlarms(context) -> {
                "Exact alarm permission granted. Backup scheduling will work reliably."
            }
            else -> {
                "Exact alarm permission not granted. Please allow this app to schedule exact alarms for reliable backup timing."
            }
        }
    }
    
    /**
     * Verify alarm scheduling capability by testing actual alarm scheduling.
     *
     * Schedules a test alarm and immediately cancels it to verify the
     * AlarmManager can actually schedule exact alarms.
     *
     * @param context Application context
     * @return true if exact alarms can be successfully scheduled, false otherwise
     */
    fun verifyAlarmSchedulingCapability(context: Context): Boolean {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) {
            return true // No issues on older versions
        }
        
        // Any exception, SecurityException or not, yields false rather than propagating to the
        // caller.
        try {
            val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
            
            // Double-check the API first
            if (!alarmManager.canScheduleExactAlarms()) {
                Timber.d("AlarmPermissionHelper: canScheduleExactAlarms() returned false")
                return false
            }
            
            // Verify by actually trying to schedule an alarm, not just checking the permission.
            
            // Test intent with a unique action
            val testIntent = Intent(context, AlarmPermissionHelper::class.java).apply {
                // The timestamp gives each test a distinct action, so this PendingIntent never
                // matches one from an earlier test.
                action = "ALARM_PERMISSION_TEST_${System.currentTimeMillis()}"
            }
            
            val testPendingIntent = PendingIntent.getBroadcast(
                context,
                999998, // Request code used for the test alarm
                testIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // Try to schedule a test alarm
            val testTime = System.currentTimeMillis() + (24 * 60 * 60 * 1000) // 24 hours from now
            
            // cancel() receives the very PendingIntent scheduled here, so it removes only this
            // test alarm. A throw from either call lands in the catch blocks.
            alarmManager.setExactAndAllowWhileIdle(
                AlarmManager.RTC_WAKEUP,
                testTime,
                testPendingIntent
            )
            
            // If we get here without throwing, scheduling worked!
            // Now immediately cancel the test alarm
            alarmManager.cancel(testPendingIntent)
            
            Timber.d("AlarmPermissionHelper: Successfully scheduled and cancelled test alarm - permission is working")
            return true
            
        } catch (e: SecurityException) {
            // Scheduling was refused by the system
            Timber.e(e, "AlarmPermissionHelper: SecurityException - cannot schedule alarms despite canScheduleExactAlarms() returning true")
            return false
        } catch (e: Exception) {
            // Other exceptions
            Timber.e(e, "AlarmPermissionHelper: Unexpected error testing alarm capability")
            return false
        }
    }
}
