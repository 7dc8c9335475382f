/*
 * Posts one high-priority notification when a backup finds data types it lacks permission for, and
 * opens MainActivity with the missing type names when tapped. The show method creates the channel,
 * picks the first missing entry, builds the short and expanded texts, and wraps an intent from the
 * private builder in a PendingIntent. It then posts under a fixed ID, so repeated calls replace
 * the notification rather than stack, and clearPermissionNotification cancels that same ID.
 */
package com.obrono.gcloudbackup.util

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent

import androidx.core.app.NotificationCompat

import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R

import javax.inject.Inject
import javax.inject.Singleton

import timber.log.Timber

@Singleton
class BackupPermissionNotificationHelper @Inject constructor(
    private val backupPermissionChecker: BackupPermissionChecker
) {
    companion object {
        const val CHANNEL_ID = "backup_permission_channel"
        const val CHANNEL_NAME = "Backup Permission Alerts"
        /**
         * Used as the notify ID, the cancel ID and the PendingIntent request code, so at most one
         * such notification and one such pending intent exist at a time.
         */
        const val NOTIFICATION_ID = 2001
    }

    /**
     * Shows a permission error notification with navigation functionality
     */
    fun showPermissionErrorNotification(
        context: Context, 
        missingDataTypes: Map<String, BackupPermissionChecker.PermissionCheckResult>
    ) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager

        // Create notification channel
        val channel = NotificationChannel(
            CHANNEL_ID,
            CHANNEL_NAME,
            NotificationManager.IMPORTANCE_HIGH
        ).apply {
            description = "Notifications about missing permissions during backup"
            enableVibration(true)
        }
        // Runs on every show; creating a channel whose ID already exists does not add a second one
        // and does not reset the importance the user has chosen.
        notificationManager.createNotificationChannel(channel)

        // Find the first missing permission
        val firstMissingPermission = missingDataTypes.entries.find { !it.value.hasPermission }
        
        // Reached when the map is empty or every entry has permission; the channel is already
        // created, but nothing is posted.
        if (firstMissingPermission == null) {
            Timber.w("BackupPermissionNotificationHelper: No missing permissions found")
            return
        }

        val (dataType, permissionCheckResult) = firstMissingPermission
        // The entry's own message is used only when exactly one type is missing and it has a
        // resource ID; with two missing types, or a null ID, the generic multiple-error string is
        // used.
        val errorMessage = permissionCheckResult.userFriendlyMessageResId?.let { messageResId ->
            if (missingDataTypes.values.count { !it.hasPermission } > 1) {
                context.getString(R.string.backup_permission_error_multiple)
            } else {
                context.getString(messageResId)
            }
        } ?: context.getString(R.string.backup_permission_error_multiple)

        // Create intent that navigates to Data Selections screen
        val notificationIntent = createDataSelectionIntent(context, missingDataTypes.filter { !it.value.hasPermission }.keys.toList())

        // FLAG_UPDATE_CURRENT makes a later call with a different missing list overwrite the
        // extras of the existing pending intent instead of reusing the old ones.
        val pendingIntent = PendingIntent.getActivity(
            context, NOTIFICATION_ID,
            notificationIntent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )

        // Build the notification
        val notification = NotificationCompat.Builder(context, CHANNEL_ID)
            .setSmallIcon(R.drawable.ic_notification_gcloud)
            .setContentTitle(context.getString(R.string.backup_permission_notification_title))
            .setContentText(errorMessage)
            .setStyle(NotificationCompat.BigTextStyle().bigText(
                buildDetailedMessage(context, missingDataTypes)
            ))
            .setPriority(NotificationCompat.PRIORITY_HIGH)
            .setAutoCancel(true)
            .setContentIntent(pendingIntent)
            .addAction(
                0, context.getString(R.string.backup_permission_action_grant), pendingIntent
            )
            .build()

        notificationManager.notify(NOTIFICATION_ID, notification)
        Timber.d("BackupPermissionNotificationHelper: Permission error notification shown for $dataType")
    }

    /**
     * Gives the same text as the short message in every case reached from show: the generic string
     * when more than one type is missing or the first missing entry has no message ID, otherwise
     * that entry's message.
     */
    private fun buildDetailedMessage(
        context: Context, 
        missingDataTypes: Map<String, BackupPermissionChecker.PermissionCheckResult>
    ): String {
        val missingCount = missingDataTypes.values.count { !it.hasPermission }
        if (missingCount > 1) {
            return context.getString(R.string.backup_permission_error_multiple)
        }
        
        val firstMissing = missingDataTypes.entries.find { !it.value.hasPermission }
        return firstMissing?.let { (_, result) ->
            result.userFriendlyMessageResId?.let { messageResId ->
                context.getString(messageResId)
            } ?: context.getString(R.string.backup_permission_error_multiple)
        } ?: context.getString(R.string.backup_permission_error_multiple)
    }

    /**
     * Carries the missing names under both fcm_-prefixed and unprefixed keys, each as a
     * comma-joined string and as a string ArrayList, so the receiver can read whichever key it
     * checks.
     */
    private fun createDataSelectionIntent(context: Context, missingDataTypes: List<String>): Intent {
        // Create intent that mimics FCM notification structure, without URI data
        
        val intent = Intent(context, MainActivity::class.java).apply {
            // NEW_TASK allows starting from a non-activity context; CLEAR_TOP brings an existing
            // MainActivity forward by removing activities above it.
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP
            // Add extras that mimic FCM notification structure
            putExtra("fcm_launched_from_notification", true)
            // For example, ["contacts", "photos"] becomes "contacts,photos".
            putExtra("fcm_permission_issue", missingDataTypes.joinToString(","))
            putExtra("fcm_notification_type", "permission_request")
            
            // Add the same data under additional keys
            putExtra("fcm_deep_link", "https://www.app.example/data-selections")
            putExtra("permission_issue", missingDataTypes.joinToString(","))
            putExtra("notification_type", "permission_request")
            
            // Add ArrayList for permission issues
            putStringArrayListExtra("fcm_permission_issues_list", ArrayList(missingDataTypes))
            putStringArrayListExtra("permission_issues_list", ArrayList(missingDataTypes))
        }
        
        Timber.d("BackupPermissionNotificationHelper: Created FCM-style intent without URI data to use delayed processing, dataTypes: $missingDataTypes")
        return intent
    }

    /**
     * Clears the permission error notification
     */
    fun clearPermissionNotification(context: Context) {
        val notificationManager = context.getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        // Removes whatever show posted, because both use NOTIFICATION_ID; nothing happens if it is
        // already gone.
        notificationManager.cancel(NOTIFICATION_ID)
        Timber.d("BackupPermissionNotificationHelper: Permission notification cleared")
    }
}
