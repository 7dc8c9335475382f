/*
 * Handles incoming push messages for the app. Each message is first checked for a device-removal
 * action, which is resolved in the background against the locally stored current device and may
 * raise an account error. Any other message is logged, matched to a NotificationType and shown as
 * a system notification. The notification channel is created in onCreate, so it exists before any
 * notify call posts to CHANNEL_ID. Showing a message runs through a permission check, title and
 * body fallbacks, a PendingIntent that opens MainActivity with one chosen deep link plus the
 * message data as extras, and an ID derived from the message ID. Apart from notifications and the
 * account error, the only state written is a pair of flags in the ai_reprocessing shared
 * preferences.
 */
package com.obrono.gcloudbackup.service

import android.app.NotificationChannel
import android.app.NotificationManager
import android.app.PendingIntent
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.util.Log
import androidx.core.app.NotificationCompat
import androidx.core.app.NotificationManagerCompat
import com.obrono.gcloudbackup.MainActivity
import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.domain.model.NotificationType
import com.obrono.gcloudbackup.util.AccountErrorManager
import com.obrono.gcloudbackup.util.ErrorInfo
import com.obrono.gcloudbackup.util.ErrorType
import com.obrono.gcloudbackup.util.LogHelper
import com.google.firebase.messaging.FirebaseMessagingService
import com.google.firebase.messaging.RemoteMessage
import dagger.hilt.android.AndroidEntryPoint
import javax.inject.Inject
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.SupervisorJob
import kotlinx.coroutines.launch

@AndroidEntryPoint
class MyFirebaseMessagingService : Hilt_MyFirebaseMessagingService() {

    @Inject
    lateinit var logHelper: LogHelper

    @Inject
    lateinit var accountErrorManager: AccountErrorManager

    /**
     * Read only in handleDeviceDeletedAction to fetch the current device record, and queried there
     * inside an IO coroutine rather than on the calling thread.
     */
    @Inject
    lateinit var userDevicesDao: UserDevicesDao

    companion object {
        private const val TAG = "MyFirebaseMessagingService"
        /**
         * Shared by every notification this service posts, including the permission prompt, so it
         * must stay equal to the ID registered in createNotificationChannel.
         */
        private const val CHANNEL_ID = "GCLOUD_CHANNEL_ID"
        private const val CHANNEL_NAME = "G Cloud Notifications"
        private const val CHANNEL_DESCRIPTION = "Push notifications from G Cloud Backup"
        /**
         * Compared with the data payload's "action" value; a match ends onMessageReceived early,
         * so no notification is shown for that message.
         */
        private const val ACTION_DEVICE_DELETED = "DEVICE_DELETED"
        /**
         * A send_type equal to this marks AI reprocessing as finished. Unlike the device-deleted
         * action, the message still goes on to be shown as a notification.
         */
        private const val SEND_TYPE_AI_REPROCESSING_COMPLETE = 81
    }

    override fun onCreate() {
        super.onCreate()
        // Runs after super.onCreate so injection has already happened. Re-creating a channel with
        // an existing ID does not reset the user's settings for it, so repeating this on every
        // service start only refreshes its name and description.
        createNotificationChannel()
    }

    override fun onMessageReceived(remoteMessage: RemoteMessage) {
        super.onMessageReceived(remoteMessage)

        Log.d(TAG, "📱 === FCM Message Received START ===")
        Log.d(TAG, "📱 Message from: ${remoteMessage.from}")
        Log.d(TAG, "📱 Message ID: ${remoteMessage.messageId}")
        Log.d(TAG, "📱 Message data: ${remoteMessage.data}")
        Log.d(TAG, "📱 Notification title: ${remoteMessage.notification?.title}")
        Log.d(TAG, "📱 Notification body: ${remoteMessage.notification?.body}")

        // Check if this is a device deleted action FCM message
        if (remoteMessage.data["action"] == ACTION_DEVICE_DELETED) {
            // Device-deleted messages stop here, with no type lookup and no notification, only the
            // background check against the stored device.
            handleDeviceDeletedAction(remoteMessage)
            return
        }

        // If AI reprocessing is complete, dismiss the banner
        val sendType = remoteMessage.data["send_type"]?.toIntOrNull()
        // toIntOrNull turns a missing or non-numeric send_type into null, which equals no
        // constant, so such messages skip both send_type branches below.
        if (sendType == SEND_TYPE_AI_REPROCESSING_COMPLETE) {
            // apply writes both flags asynchronously. Readers of the ai_reprocessing preferences
            // then see status_resolved and banner_dismissed as true. No return follows, so the
            // message is still displayed.
            applicationContext.getSharedPreferences("ai_reprocessing", Context.MODE_PRIVATE)
                .edit()
                .putBoolean("status_resolved", true)
                .putBoolean("banner_dismissed", true)
                .apply()
            Log.d(TAG, "AI reprocessing complete notification received — banner dismissed, status resolved")
        }

        // Special logging for offer notifications
        val sendTypeForOffers = remoteMessage.data["send_type"]?.toIntOrNull()
        // Send type 5 is the offer type. The same literal decides the offer deep link in
        // createNotificationPendingIntent, so both checks must change together.
        if (sendTypeForOffers == 5) {
            Log.d(TAG, "🎁 === OFFER NOTIFICATION DETECTED ===")
            Log.d(TAG, "🎁 Offer Title: ${remoteMessage.data["title"]}")
            Log.d(TAG, "🎁 Offer Message: ${remoteMessage.data["message"]}")
            Log.d(TAG, "🎁 Dynamic Offer JSON: ${remoteMessage.data["dynamic_offer"]}")
            Log.d(TAG, "🎁 External Link: ${remoteMessage.data["external_link"]}")
            Log.d(TAG, "🎁 Icon URL: ${remoteMessage.data["icon_url"]}")
            Log.d(TAG, "🎁 User ID: ${remoteMessage.data["user_id"]}")
            Log.d(TAG, "🎁 Timestamp: ${remoteMessage.data["timestamp"]}")
        }

        // Process notification deep link and show notification
        val notificationType = processNotificationDeepLink(remoteMessage)
        Log.d(TAG, "📱 Processed notification type: $notificationType")

        // Reached for every message not consumed by the device-deleted branch, including those
        // resolved to UNKNOWN.
        showNotificationToUser(remoteMessage, notificationType)

        Log.d(TAG, "📱 === FCM Message Received END ===")
    }

    private fun createNotificationChannel() {
        // On API 26 and above the channel importance, not the builder priority, decides whether
        // notifications appear as heads-up banners. After creation, the user's channel settings
        // override this value.
        val importance = NotificationManager.IMPORTANCE_HIGH
        val channel = NotificationChannel(CHANNEL_ID, CHANNEL_NAME, importance).apply {
            description = CHANNEL_DESCRIPTION
            enableVibration(true)
            enableLights(true)
        }

        val notificationManager = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
        notificationManager.createNotificationChannel(channel)

        Log.d(TAG, "Notification channel created: $CHANNEL_ID")
    }

    private fun showNotificationToUser(remoteMessage: RemoteMessage, notificationType: NotificationType) {
        // Both permission failure paths end in logNotificationPermissionIssue: a denial found by
        // the pre-check, and a SecurityException thrown by notify itself. Any other failure is
        // only logged, so a malformed message cannot crash the service.
        try {
            // Check if we can post notifications
            if (!canPostNotifications()) {
                Log.w(TAG, "Cannot post notifications - permission not granted")
                logNotificationPermissionIssue()
                return
            }

            val notification = remoteMessage.notification

            // Get notification data with fallbacks
            val title = notification?.title
                ?: remoteMessage.data["title"]
                ?: "G Cloud Backup"

            // Title and body each take the first non-null value from the notification payload,
            // then the data payload, then a fixed text. For example, no notification block and
            // data {message: "Hi"} gives the title "G Cloud Backup" and the body "Hi", because
            // "message" is checked after "body".
            val body = notification?.body
                ?: remoteMessage.data["body"]
                ?: remoteMessage.data["message"]
                ?: "New notification"

            // Create pending intent for when user taps the notification
            val pendingIntent = createNotificationPendingIntent(remoteMessage, notificationType)

            // Create notification ID
            val notificationId = generateNotificationId(remoteMessage)

            // Build notification
            val notificationBuilder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(R.drawable.ic_notification_gcloud)
                .setContentTitle(title)
                .setContentText(body)
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true) // Remove notification when tapped
                .setContentIntent(pendingIntent)

            // Add big text style for longer messages
            if (body.length > 50) {
                // Only bodies longer than 50 characters get the expandable BigTextStyle. A
                // 51-character body can be expanded, while a 50-character one is shown as plain
                // content text.
                notificationBuilder.setStyle(
                    NotificationCompat.BigTextStyle().bigText(body)
                )
            }

            // Log the image URL if available
            if (notification?.imageUrl != null) {
                // The image URL is only logged; no picture is attached to the notification.
                Log.d(TAG, "Notification has image: ${notification.imageUrl}")
            }

            // Show the notification
            val notificationManager = NotificationManagerCompat.from(this)
            // Posting with an ID that is already showing replaces that notification, so a repeat
            // of the same message ID updates the shown notification rather than adding a second
            // one.
            notificationManager.notify(notificationId, notificationBuilder.build())

            Log.d(TAG, "Notification displayed - ID: $notificationId, Title: $title")
            Log.d(TAG, "Notification deep link: ${notificationType.deepLink}")
            Log.d(TAG, "Notification will trigger MainActivity with deep link when clicked")

        } catch (e: SecurityException) {
            Log.e(TAG, "SecurityException: Cannot post notification", e)
            logNotificationPermissionIssue()
        } catch (e: Exception) {
            Log.e(TAG, "Failed to show notification to user", e)
        }
    }

    /**
     * Check if the app can post notifications
     */
    private fun canPostNotifications(): Boolean {
        // On API 33 and above the runtime POST_NOTIFICATIONS grant is checked. Below that level
        // this permission does not exist, so the user-level notifications toggle is read instead.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // Android 13+ requires POST_NOTIFICATIONS permission
            val hasPermission = checkSelfPermission(android.Manifest.permission.POST_NOTIFICATIONS) == android.content.pm.PackageManager.PERMISSION_GRANTED
            Log.d(TAG, "POST_NOTIFICATIONS permission granted: $hasPermission")
            hasPermission
        } else {
            // Pre-Android 13, check if notifications are enabled
            val notificationManager = NotificationManagerCompat.from(this)
            val enabled = notificationManager.areNotificationsEnabled()
            Log.d(TAG, "Notifications enabled: $enabled")
            enabled
        }
    }

    /**
     * Log notification permission issues for debugging
     */
    private fun logNotificationPermissionIssue() {
        // The two texts differ only by API level and go to logcat alone. The user sees nothing of
        // this except the prompt notification posted next.
        val message = "Notification Permission Issue: " + if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            "POST_NOTIFICATIONS permission not granted. Please grant notification permission in app settings."
        } else {
            "Notifications are disabled. Please enable notifications in app settings."
        }

        Log.w(TAG, message)

        // Also try to create a notification that will prompt the user to enable notifications
        tryCreatePermissionPromptNotification()
    }

    /**
     * Try to create a notification that will prompt the user to enable notification permissions
     */
    private fun tryCreatePermissionPromptNotification() {
        try {
            // This settings action, given EXTRA_APP_PACKAGE, opens the notification page for this
            // app. FLAG_ACTIVITY_NEW_TASK is needed because the activity is started from outside
            // an activity context.
            val intent = Intent().apply {
                action = android.provider.Settings.ACTION_APP_NOTIFICATION_SETTINGS
                putExtra(android.provider.Settings.EXTRA_APP_PACKAGE, packageName)
                flags = Intent.FLAG_ACTIVITY_NEW_TASK
            }

            // Request code 999 is fixed, so every prompt reuses one PendingIntent.
            // FLAG_UPDATE_CURRENT refreshes that PendingIntent's extras in place.
            val pendingIntent = PendingIntent.getActivity(
                this,
                999,
                intent,
                PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            )

            val builder = NotificationCompat.Builder(this, CHANNEL_ID)
                .setSmallIcon(android.R.drawable.ic_dialog_info)
                .setContentTitle(getString(R.string.notification_gcloud_backup))
                .setContentText(getString(R.string.notification_enable_updates))
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setAutoCancel(true)
                .setContentIntent(pendingIntent)

            val notificationManager = NotificationManagerCompat.from(this)
            // With the fixed ID 998, repeated prompts replace one another instead of piling up. A
            // message notification whose generated ID happens to be 998 would also replace it.
            notificationManager.notify(998, builder.build())

            Log.d(TAG, "Permission prompt notification attempted")

        } catch (e: Exception) {
            Log.e(TAG, "Failed to create permission prompt notification", e)
        }
    }
    /**
     * Builds the tap action for a message notification. It picks one deep link by the priority
     * listed below, sets it as the data of an ACTION_VIEW intent for MainActivity, and copies the
     * whole data payload, the notification fields and a launch marker into extras.
     */
    private fun createNotificationPendingIntent(remoteMessage: RemoteMessage, notificationType: NotificationType): PendingIntent {
        val sendType = remoteMessage.data["send_type"]?.toIntOrNull()

        var externalLink: String? = remoteMessage.data["external_link"]

        val isOfferNotification = sendType == 5

        // Computed separately from the ID used in showNotificationToUser. The two agree only when
        // the message has a messageId, since without one each call reads the clock again.
        val notificationId = generateNotificationId(remoteMessage).toString()

        // Special logging for offer notifications
        if (isOfferNotification) {
            Log.d(TAG, "🎁 === CREATING OFFER NOTIFICATION PENDING INTENT ===")
            Log.d(TAG, "🎁 Notification ID: $notificationId")
        }

        // Determine the deep link to use with priority logic:
        // 1. For offer notifications, generate special offer deep link
        // 2. If external_link is not empty, use it directly
        // 3. Otherwise, use the NotificationType deep link
        val linkToUse = when {
            isOfferNotification -> {
                // The offer link replaces any external_link sent with the message. For example, a
                // message ID whose hashCode is 42 yields the link ending in ?id=42, so the details
                // page is keyed by this notification ID.
                externalLink = "https://www.gcloudbackup.com/notification-details?id=$notificationId"
                Log.d(TAG, "🎁 Offer Deep Link: $externalLink")
                externalLink
            }
            // isNullOrEmpty treats an empty string like a missing key, so an empty external_link
            // falls through to the NotificationType link.
            !externalLink.isNullOrEmpty() -> {
                Log.d(TAG, "📱 Using external_link from notification: $externalLink")

                // Special handling for family plan deep links
                if (externalLink?.contains("/open-family-plan") == true) {
                    Log.i(TAG, "👨‍👩‍👧‍👦 Family Plan deep link detected in external_link")
                }

                externalLink
            }
            else -> {
                Log.d(TAG, "📱 Using NotificationType deep link: ${notificationType.deepLink}")

                // Special handling for family plan notification type
                if (notificationType == NotificationType.openFamilyPlan) {
                    Log.i(TAG, "👨‍👩‍👧‍👦 Family Plan notification - will navigate based on user role")
                }

                notificationType.deepLink
            }
        }

        val intent = Intent(this, MainActivity::class.java).apply {
            // Launch in a new task, clearing activities above MainActivity
            flags = Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_ACTIVITY_CLEAR_TOP

            // Add deep link URI if available
            if (!linkToUse.isNullOrEmpty()) {
                // When the chosen link is null or empty, the intent keeps no data and its default
                // action, so MainActivity receives only the extras.
                data = Uri.parse(linkToUse)
                action = Intent.ACTION_VIEW
                Log.d(TAG, "Added deep link to notification: $linkToUse")
                Log.d(TAG, "Notification will launch MainActivity with deep link and FCM extras")
            } else {
                Log.d(TAG, "No deep link available for notification")
            }

            // Add any additional data from the FCM message as extras
            remoteMessage.data.forEach { (key, value) ->
                putExtra("fcm_$key", value)

                // Direct extras for immediate access in MainActivity
                putExtra(key, value)

                // Add specific logging for offer notification data
                if (isOfferNotification && key == "dynamic_offer") {
                    // Every data key is stored twice; for example, dynamic_offer is stored as both
                    // "dynamic_offer" and "fcm_dynamic_offer". This log shows only the first 200
                    // characters, while both extras hold the full value.
                    Log.d(TAG, "🎁 Added dynamic_offer to intent extras: ${value.take(200)}...")
                }
            }

            // Also pass the notification payload fields
            remoteMessage.notification?.let { notification ->
                putExtra("fcm_notification_title", notification.title)
                putExtra("fcm_notification_body", notification.body)
                putExtra("fcm_notification_click_action", notification.clickAction)
                Log.d(TAG, "Added notification payload extras")
            }

            // Mark this as coming from FCM notification
            putExtra("fcm_launched_from_notification", true)
            Log.d(TAG, "Marked intent as launched from FCM notification")

            // Log all extras for debugging offer notifications
            if (isOfferNotification) {
                // Read after all putExtra calls, so the logged key list matches what MainActivity
                // will receive.
                val allExtras = extras?.keySet()?.toList()
                Log.d(TAG, "🎁 Intent extras keys: $allExtras")
            }
        }

        // Using the notification ID as the request code keeps PendingIntents for different
        // messages distinct. Two intents with the same code and target would share one
        // PendingIntent, and FLAG_UPDATE_CURRENT would overwrite the earlier one's extras.
        // FLAG_IMMUTABLE stops the system from filling in the intent later.
        return PendingIntent.getActivity(
            this,
            generateNotificationId(remoteMessage),
            intent,
            PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
        )
    }

    /**
     * Generate a notification ID from the message ID, or from the current time if there is none
     */
    private fun generateNotificationId(remoteMessage: RemoteMessage): Int {
        // The message ID's hashCode may be negative, which notify accepts. Without an ID, the Long
        // millisecond time is truncated to its low 32 bits, so the result may also be negative and
        // changes between calls.
        return remoteMessage.messageId?.hashCode() ?: System.currentTimeMillis().toInt()
    }

    /**
     * Process notification data and find the matching NotificationType
     */
    private fun processNotificationDeepLink(remoteMessage: RemoteMessage): NotificationType {
        Log.d(TAG, "🔗 === processNotificationDeepLink START ===")

        val externalLink = remoteMessage.data["external_link"]
        val sendTypeString = remoteMessage.data["send_type"]
        val sendType = sendTypeString?.toIntOrNull()

        Log.d(TAG, "🔗 Processing FCM notification data:")
        Log.d(TAG, "🔗 - external_link: $externalLink")
        Log.d(TAG, "🔗 - send_type: $sendTypeString (parsed: $sendType)")
        Log.d(TAG, "🔗 All available data keys: ${remoteMessage.data.keys}")
        Log.d(TAG, "🔗 All available data values: ${remoteMessage.data.values}")

        // Find matching notification type using helper function
        val notificationType = NotificationType.fromNotificationData(externalLink, sendType)

        // fromNotificationData receives both the link and the parsed send type; the branch below
        // treats UNKNOWN as its no-match result.
        Log.d(TAG, "🔗 Found NotificationType: $notificationType")

        if (notificationType != NotificationType.UNKNOWN) {
            Log.i(TAG, "✅ Found matching NotificationType:")
            Log.i(TAG, "   - Type: $notificationType")
            Log.i(TAG, "   - Deep link: ${notificationType.deepLink}")
            Log.i(TAG, "   - Send type: ${notificationType.sendType}")
        } else {
            Log.w(TAG, "⚠️ No NotificationType found for:")
            Log.w(TAG, "   - external_link: $externalLink")
            Log.w(TAG, "   - send_type: $sendType")
            Log.w(TAG, "⚠️ Available deep links: ${NotificationType.getValidDeepLinks()}")
            Log.w(TAG, "⚠️ Available send types: ${NotificationType.getValidSendTypes()}")
        }

        Log.d(TAG, "🔗 === processNotificationDeepLink END ===")
        return notificationType
    }

    /**
     * Handle device deleted action from FCM message
     * If current device was deleted, trigger an account error
     */
    private fun handleDeviceDeletedAction(remoteMessage: RemoteMessage) {
        // A missing or non-numeric device_id becomes null here before it is compared with the
        // stored device's ID.
        val deviceID = remoteMessage.data["device_id"]?.toIntOrNull()
        Log.d(TAG, "Device deleted action received for device ID: $deviceID")

        // A new scope is created for each message and is not tied to the service lifecycle, so the
        // DAO query runs on IO after onMessageReceived has returned. SupervisorJob together with
        // the try/catch keeps a failure confined to this launch.
        CoroutineScope(Dispatchers.IO + SupervisorJob()).launch {
            try {
                val currentDevice = userDevicesDao.getCurrentDevice()
                // Only a deletion of the device stored as current raises the error. Deletions of
                // other devices are logged and dropped.
                if (currentDevice != null && deviceID == currentDevice.deviceID) {
                    Log.w(TAG, "Current device deleted via FCM - triggering account error")
                    // The error also carries a Google account button flag and the device-deleted
                    // error code.
                    accountErrorManager.triggerAccountError(
                        ErrorInfo(
                            type = ErrorType.DELETED_DEVICE,
                            message = getString(R.string.error_device_deleted),
                            errorCode = 1051,
                            showGoogleAccountButton = true
                        )
                    )
                } else {
                    Log.d(TAG, "Device ID mismatch or no current device - ignoring. Current: ${currentDevice?.deviceID}, Incoming: $deviceID")
                }
            } catch (e: Exception) {
                Log.e(TAG, "Error handling device deleted action", e)
            }
        }
    }

    /**
     * The new token is only logged; nothing in this method stores it or sends it anywhere.
     */
    override fun onNewToken(token: String) {
        super.onNewToken(token)
        Log.d(TAG, "New FCM Token Generated")
    }

    override fun onMessageSent(messageId: String) {
        super.onMessageSent(messageId)
        Log.d(TAG, "Message Sent Successfully: $messageId")
    }

    override fun onSendError(messageId: String, exception: Exception) {
        super.onSendError(messageId, exception)
        Log.e(TAG, "Message Send Failed: $messageId", exception)
    }
}
