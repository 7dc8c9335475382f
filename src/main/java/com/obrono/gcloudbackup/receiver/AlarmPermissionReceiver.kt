/*
 * Reacts to the exact-alarm permission state broadcast by reading the live permission from
 * AlarmManager. If the permission is missing, it posts a denial notification. Otherwise it clears
 * the helper's notifications and schedules the backup alarms again. Both helpers are injected by
 * the Hilt-generated base class.
 */
package com.obrono.gcloudbackup.receiver

import android.app.AlarmManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import timber.log.Timber

/**
 * Broadcast receiver to handle alarm permission state changes.
 * 
 * This receiver listens for permission changes and automatically:
 * - Reschedules alarms when permission is granted
 * - Shows a notification when permission is revoked
 */
@AndroidEntryPoint
class AlarmPermissionReceiver : Hilt_AlarmPermissionReceiver() {

    @Inject
    lateinit var alarmManagerHelper: AlarmManagerHelper
    
    @Inject
    lateinit var notificationHelper: AlarmPermissionNotificationHelper


    override fun onReceive(context: Context, intent: Intent) {
        // The Hilt base class injects the lateinit helpers in this call, so it must run before
        // either helper is used.
        super.onReceive(context, intent)
        when (intent.action) {
            "android.app.action.SCHEDULE_EXACT_ALARM_PERMISSION_STATE_CHANGED" -> {
                Timber.d("AlarmPermissionReceiver: Exact alarm permission state changed")
                
                // The decision rests on the permission state read here, not on anything carried in
                // the intent.
                val alarmManager = context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
                
                if (!alarmManager.canScheduleExactAlarms()) {
                    Timber.w("AlarmPermissionReceiver: Exact alarm permission was revoked")
                    notificationHelper.showAlarmPermissionDeniedNotification()
                } else {
                    Timber.d("AlarmPermissionReceiver: Exact alarm permission was granted")
                    
                    // Reschedule alarms now that permission is granted
                    notificationHelper.cancelAllNotifications()
                    // This runs inside onReceive with no try block, so any exception from
                    // scheduling escapes the receiver.
                    alarmManagerHelper.scheduleBackupAlarms()
                    
                    Timber.d("AlarmPermissionReceiver : Backup alarms rescheduled successfully")
                }
            }
        }
    }
}
