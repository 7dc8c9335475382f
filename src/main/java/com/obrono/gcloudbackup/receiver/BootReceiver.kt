/*
 * Restores backup alarm scheduling after the device boots or an app package is replaced. This
 * receiver has no Hilt injection. Instead, it casts the application context to GCloudApp and takes
 * the alarm and notification helpers from it. If exact alarms are not allowed, it posts the
 * permission-denied notification instead of scheduling. An exception anywhere in that path leads
 * to a best-effort failure notification that carries the exception message.
 */
package com.obrono.gcloudbackup.receiver

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import com.obrono.gcloudbackup.GCloudApp
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import com.obrono.gcloudbackup.util.AlarmPermissionNotificationHelper
import timber.log.Timber

class BootReceiver : BroadcastReceiver() {
    
    override fun onReceive(context: Context, intent: Intent) {
        Timber.d("BootReceiver: onReceive() called with intent action: ${intent.action}") 
    
        // Only these three actions lead to rescheduling. Any other action just logs and falls
        // through to the final log line.
        if (intent.action == Intent.ACTION_BOOT_COMPLETED ||
            intent.action == Intent.ACTION_MY_PACKAGE_REPLACED || 
            intent.action == Intent.ACTION_PACKAGE_REPLACED) {

            Timber.d("BootReceiver: Device booted or app updated, attempting to restart backup scheduling") 
            try {
                // as? yields null instead of throwing when the application object is another
                // class. The receiver then aborts before any helper is read.
                val application = context.applicationContext as? GCloudApp
                if (application == null) {
                    Timber.e("BootReceiver: Failed to cast applicationContext to GCloudApp. Aborting.")
                    return
                }

                Timber.d("BootReceiver: Successfully obtained GCloudApp instance") 

                val alarmManagerHelper: AlarmManagerHelper = application.alarmManagerHelper 
                val notificationHelper: AlarmPermissionNotificationHelper = application.notificationHelper 
                Timber.d("BootReceiver: alarmManagerHelper and notificationHelper initialized") 
                // Alarms are scheduled only when the helper reports that exact alarms are allowed.
                // Otherwise the user is told through a notification, and no alarm is set.
                if(!alarmManagerHelper.canScheduleExactAlarms()) { 
                    Timber.w("BootReceiver: Cannot reschedule alarms after boot - permission denied") 
                    notificationHelper.showAlarmPermissionDeniedNotification() 
                    Timber.d("BootReceiver: Alarm permission denied notification shown") 
                } else {
                    Timber.d("BootReceiver: Permission granted, scheduling backup alarms...") 
                    alarmManagerHelper.scheduleBackupAlarms() 
                    Timber.d("BootReceiver: Backup alarms rescheduled successfully") 
                }
            } catch (e: Exception) {
                Timber.e(e, "BootReceiver: Exception occurred during alarm rescheduling") 

                // The fallback sits in its own try, so a failure while notifying is logged and
                // kept from escaping onReceive. If the cast fails here, the ?. calls skip the
                // notification entirely.
                try {
                    val application = context.applicationContext as? GCloudApp
                    // e.message may be null, in which case the template inserts the text null into
                    // the message.
                    application?.notificationHelper?.showAlarmFailedNotification( 
                        "Failed to reschedule alarms after device restart: ${e.message}"
                    )
                    Timber.d("BootReceiver: Fallback alarm failed notification shown") 
                } catch (notificationException: Exception) {
                    Timber.e(notificationException, "BootReceiver: Failed to show fallback notification") 
                }
            }
        } else {
            Timber.d("BootReceiver: Received unrelated intent action, ignoring.") 
        }
        Timber.d("BootReceiver: onReceive() finished") 
    }
}
