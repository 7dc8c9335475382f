/*
 * Posts a notification telling the user the initial sync has finished; tapping it reopens
 * MainActivity in a fresh task. The constructor registers the channel first, so later posts have a
 * channel to target. Each post checks permission, builds a PendingIntent and notification, and
 * hands them to NotificationManagerCompat, logging failures instead of throwing.
 */
package com.obrono.gcloudbackup.util

import android.Manifest
import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.os.Build
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import androidx.core.content.ContextCompat
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import dagger.hilt.android.qualifiers.ApplicationContext
import javax.inject.Inject
import javax.inject.Singleton
import timber.log.Timber

/**
 * Helper class for managing sync-related notifications.
 * Used to notify users when initial sync completes.
 */
@Singleton
class SyncNotificationHelper @Inject constructor(
    @ApplicationContext private val context: Context
) {
    
    companion object {
        private const val TAG = "SyncNotificationHelper"
        private const val CHANNEL_ID = "sync_notification_channel"
        /**
         * A fixed ID means a repeat post replaces the earlier notification rather than stacking.
         */
        private const val NOTIFICATION_ID_SYNC_COMPLETE = 3001
    }
    
    init {
        // Runs on construction, so CHANNEL_ID exists before any post; re-registering an existing
        // channel keeps the importance the user has chosen.
        createNotificationChannel()
    }
    
    /**
     * Create notification channel for sync notifications
     */
    private fun createNotificationChannel() {
        val channel = NotificationChannel(
            CHANNEL_ID,
            "${context.getString(R.string.app_name)} Sync",
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications about file sync status"
            enableVibration(true)
            setShowBadge(true)
        }
        
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)
    }
    
    /**
     * Check if we can post notifications
     */
    private fun canPostNotifications(): Boolean {
        // On Android 13+ only the runtime POST_NOTIFICATIONS grant is checked; older versions lack
        // that permission, so the app-level notifications toggle is checked instead.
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
     * Notify user that initial sync is complete
     */
    fun showInitialSyncCompleteNotification() {
        try {
            if (!canPostNotifications()) {
                Timber.d("$TAG: Cannot show notification - permission not granted")
                return
            }
            
            // Intent to open the app
            val notificationIntent = Intent(context, MainActivity::class.java).apply {
                // NEW_TASK is needed to start an activity from a non-activity context; CLEAR_TASK
                // discards the existing task so MainActivity starts fresh.
                flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TASK
            }
            
            // Request code 0 with UPDATE_CURRENT reuses one PendingIntent, and FLAG_IMMUTABLE
            // supplies the mutability flag Android 12+ requires.
            val pendingIntent = PendingIntent.getActivity(
                context,
                0,
                notificationIntent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )
            
            // BigTextStyle lets the message expand past one line, and setPriority applies on
            // versions before channels existed.
            val notification = NotificationCompat.Builder(context, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_gcloud)
                .setContentTitle(context.getString(R.string.notification_initial_sync_complete_title))
                .setContentText(context.getString(R.string.notification_initial_sync_complete_message))
                .setStyle(NotificationCompat.BigTextStyle()
                    .bigText(context.getString(R.string.notification_initial_sync_complete_message)))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setAutoCancel(true)
                .build()
            
            NotificationManagerCompat.from(context).notify(
                NOTIFICATION_ID_SYNC_COMPLETE,
                notification
            )
            
            Timber.i("$TAG: Initial sync complete notification shown")
            
        } catch (e: Exception) {
            // Exceptions are logged and swallowed, so callers never see a failure from this
            // method.
            Timber.e(e, "$TAG: Failed to show initial sync complete notification")
        }
    }
}
