/*
 * Posts and cancels three kinds of backup-scheduling notifications: exact alarm permission denied,
 * alarm failure, and a general reminder. Creating the singleton runs init, which registers the
 * channel before any show method can post to it. Each show method builds its PendingIntents with
 * their own request codes, assembles a NotificationCompat, and passes it to
 * showNotificationSafely, which checks the post permission and logs rather than throws. Each kind
 * has a fixed ID, so posting it again replaces the earlier one, and cancelAllNotifications removes
 * exactly those three IDs.
 */
package com.obrono.gcloudbackup.util

import android.Manifest
import android.app.Notification
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import android.provider.Settings

import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat

import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R

import dagger.hilt.android.qualifiers.ApplicationContext

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class AlarmPermissionNotificationHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        /**
         * All three notification kinds share this channel. Calling createNotificationChannel again
         * with an existing ID keeps the importance the user has already chosen and only refreshes
         * the name and description.
         */
        private const val CHANNEL_ID = "alarm_permission_channel"
        /**
         * These IDs are fixed per kind, so a second failure notification replaces the first
         * instead of stacking. cancelAllNotifications depends on these same three values.
         */
        private const val NOTIFICATION_ID_PERMISSION_DENIED = 2001
        private const val NOTIFICATION_ID_ALARM_FAILED = 2002
        private const val NOTIFICATION_ID_BACKUP_REMINDER = 2003
    }
    
    /**
     * This runs once per singleton instance, before any caller can reach a show method that posts
     * to CHANNEL_ID.
     */
    init {
        createNotificationChannel()
    }
    
    private fun createNotificationChannel() {
        // On Android 8 and later, the channel importance decides how alerts behave, so the
        // PRIORITY_HIGH set on the builders below only affects older versions.
        val channel = NotificationChannel(
            CHANNEL_ID,
            "Backup Alarm Permissions",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications about backup scheduling permissions and issues"
            enableVibration(true)
            enableLights(true)
        }
        
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }

    /**
     * On Android 13 and later, posting needs the POST_NOTIFICATIONS runtime permission. Below that
     * there is no runtime permission, so this falls back to the user's app-wide notification
     * toggle.
     */
    private fun canPostNotifications(): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            ContextCompat.checkSelfPermission(
                context,
                Manifest.permission.POST_NOTIFICATIONS
            ) == PackageManager.PERMISSION_GRANTED
        } else {
            NotificationManagerCompat.from(context).areNotificationsEnabled()
        }
    }

    /**
     * This is the single posting gate. If posting is not allowed, the notification is dropped with
     * a warning and not queued. Exceptions are logged, so callers never see a failure.
     */
    private fun showNotificationSafely(
        notificationId: Int,
        notification: android.app.Notification
    ) {
        try {
            if (canPostNotifications()) {
                NotificationManagerCompat.from(context).notify(notificationId, notification)
            } else {
                Timber.w("AlarmPermissionNotificationHelper: Notification permission not granted")
            }
        } catch (e: SecurityException) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to show notification due to SecurityException")
        } catch (e: Exception) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to show notification")
        }
    }
    
    /**
     * Shows notification when exact alarm permission is denied
     */
    fun showAlarmPermissionDeniedNotification() {
        // The exact alarm permission and its settings screen only exist from Android 12, so on
        // older versions there is nothing to ask for.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.S) return
        
        try {
            // Create intent to open exact alarm settings
            val settingsIntent = Intent(Settings.ACTION_REQUEST_SCHEDULE_EXACT_ALARM).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            // Request codes 0 to 4 differ across all PendingIntents here. The MainActivity intent
            // is built with codes 1, 2 and 4, and the distinct codes keep those three as separate
            // PendingIntents instead of one shared, updated PendingIntent. FLAG_IMMUTABLE gives
            // the explicit mutability flag that Android 12 and later require.
            val settingsPendingIntent = PendingIntent.getActivity(
                context,
                0,
                settingsIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // Create intent to open main app
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed because the activity starts from the application context.
                // CLEAR_TOP returns to an existing MainActivity instead of stacking another copy.
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            
            val mainPendingIntent = PendingIntent.getActivity(
                context,
                1,
                mainIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // Tapping the body and the second action both open the app. setAutoCancel removes the
            // notification only when the body is tapped, not when an action button is pressed.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_backup_scheduling_disabled))
                .setContentText(context.getString(R.string.notification_exact_alarm_permission_required))
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_wont_run_automatically)))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(mainPendingIntent)
                .addAction(
                    0,
                    context.getString(R.string.button_grant_permission),
                    settingsPendingIntent
                )
                .addAction(
                    0,
                    context.getString(R.string.notification_action_open_app),
                    mainPendingIntent
                )
                .build()
            
            // The log line below runs even when showNotificationSafely dropped the notification
            // for lack of permission, so it records an attempt, not a display.
            showNotificationSafely(NOTIFICATION_ID_PERMISSION_DENIED, notification)
            
            Timber.d("AlarmPermissionNotificationHelper: Showed alarm permission denied notification")
        } catch (e: Exception) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to show alarm permission notification")
        }
    }
    
    /**
     * Shows notification when alarms are failing
     */
    fun showAlarmFailedNotification(reason: String) {
        // The same reason text is formatted into both the collapsed text and the expanded big
        // text. A catch here covers failures while building, and showNotificationSafely covers
        // failures while posting.
        try {
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            
            val mainPendingIntent = PendingIntent.getActivity(
                context,
                2,
                mainIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // This action opens the system list of battery optimization exemptions, not a page for
            // this app alone.
            val batteryIntent = Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            }
            
            val batteryPendingIntent = PendingIntent.getActivity(
                context,
                3,
                batteryIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_backup_failed_title))
                .setContentText(context.getString(R.string.notification_backup_failed_desc, reason))
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_backup_failed_detail, reason)))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(mainPendingIntent)
                .addAction(
                    0,
                    context.getString(R.string.notification_action_battery_settings),
                    batteryPendingIntent
                )
                .addAction(
                    0,
                    context.getString(R.string.notification_action_open_app),
                    mainPendingIntent
                )
                .build()
            
            showNotificationSafely(NOTIFICATION_ID_ALARM_FAILED, notification)
            
            Timber.d("AlarmPermissionNotificationHelper: Showed alarm failed notification")
        } catch (e: Exception) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to show alarm failed notification")
        }
    }
    
    /**
     * Shows general backup reminder notification
     */
    fun showBackupReminderNotification(message: String) {
        try {
            val mainIntent = Intent(context, MainActivity::class.java).apply {
                addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP)
            }
            
            val mainPendingIntent = PendingIntent.getActivity(
                context,
                4,
                mainIntent,
                PendingIntent.FLAG_IMMUTABLE or PendingIntent.FLAG_UPDATE_CURRENT
            )
            
            // Unlike the other two kinds, this uses default priority and no BigTextStyle, so a
            // long message is shown cut down to a single line.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.mipmap.ic_launcher)
                .setContentTitle(context.getString(R.string.notification_backup_status_title))
                .setContentText(message)
                .setPriority(NotificationCompat.PRIORITY_DEFAULT)
                .setAutoCancel(true)
                .setContentIntent(mainPendingIntent)
                .build()
            
            showNotificationSafely(NOTIFICATION_ID_BACKUP_REMINDER, notification)
            
            Timber.d("AlarmPermissionNotificationHelper: Showed backup reminder notification")
        } catch (e: Exception) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to show backup reminder notification")
        }
    }

    /**
     * Cancels all alarm-related notifications
     */
    fun cancelAllNotifications() {
        // Only the three IDs owned by this class are cancelled, and the app's other notifications
        // are left alone. Cancelling an ID that is not currently showing does nothing.
        try {
            val notificationManager = NotificationManagerCompat.from(context)
            notificationManager.cancel(NOTIFICATION_ID_PERMISSION_DENIED)
            notificationManager.cancel(NOTIFICATION_ID_ALARM_FAILED)
            notificationManager.cancel(NOTIFICATION_ID_BACKUP_REMINDER)
            Timber.d("AlarmPermissionNotificationHelper: Cancelled all notifications")
        } catch (e: Exception) {
            Timber.e(e, "AlarmPermissionNotificationHelper: Failed to cancel notifications")
        }
    }
}
