package com.obrono.gcloudbackup.util

import android.content.Context

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

/**
 * Helper class for testing and debugging AlarmManager functionality.
 * 
 * This class provides utility methods for testing alarm scheduling,
 * checking alarm status, and troubleshooting alarm issues.
 */
@Singleton
class AlarmTestHelper @Inject constructor(
    @ApplicationContext private val context: Context,
    private val alarmManagerHelper: AlarmManagerHelper
) {

    /**
     * Run alarm tests and log results
     */
    fun runAlarmTests() {
        // Results go only to Timber and nothing is returned. Without a planted Timber tree, these
        // tests produce no visible output.
        Timber.d("=== ALARM MANAGER TESTS ===")
        
        // Test 1: Check alarm status
        val alarmStatus = alarmManagerHelper.getAlarmStatus()
        Timber.d("Test 1 - Alarm Status:\n$alarmStatus")
        
        // Test 2: Check if alarms are scheduled
        val hasPending = alarmManagerHelper.hasPendingAlarms()
        Timber.d("Test 2 - Has Pending Alarms: $hasPending")
        
        // Test 3: Check permission
        val canSchedule = alarmManagerHelper.canScheduleExactAlarms()
        Timber.d("Test 3 - Can Schedule Exact Alarms: $canSchedule")
        
        Timber.d("=== END ALARM TESTS ===")
    }

    /**
     * Manually trigger a backup for testing
     */
    fun triggerBackupNow() {
        Timber.d("=== TRIGGERING BACKUP ALARM NOW ===")
        alarmManagerHelper.triggerBackupAlarmForTesting()
    }

    /**
     * Schedule a test alarm to trigger in 10 seconds
     */
    fun scheduleTestAlarmIn10Seconds() {
        Timber.d("=== SCHEDULING TEST ALARM IN 10 SECONDS ===")
        alarmManagerHelper.scheduleTestAlarm()
        // This line is logged right after scheduling. It does not wait for the alarm to fire.
        Timber.d("Watch the logs for alarm trigger in 10 seconds...")
    }

    /**
     * Manually reschedule all backup alarms
     */
    fun rescheduleAlarms() {
        Timber.d("=== RESCHEDULING ALL BACKUP ALARMS ===")
        alarmManagerHelper.scheduleBackupAlarms()
    }

    /**
     * Cancel all alarms for testing
     */
    fun cancelAllAlarms() {
        Timber.d("=== CANCELLING ALL BACKUP ALARMS ===")
        // This delegates entirely to AlarmManagerHelper, so it cancels whatever that helper treats
        // as backup alarms. Notifications posted by AlarmPermissionNotificationHelper stay.
        alarmManagerHelper.cancelBackupAlarms()
    }
}
