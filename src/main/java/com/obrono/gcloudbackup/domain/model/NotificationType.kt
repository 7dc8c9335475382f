/*
 * Maps notification targets to a deep-link URL and, for many, a numeric send type, and resolves
 * incoming notification data back to an entry. fromNotificationData tries an exact link match
 * first and then falls back to the send type. The validity checks and lists build on the same
 * lookups, and each companion call writes a debug log line. UNKNOWN, with an empty link and no
 * send type, is the result whenever nothing matches.
 */
package com.obrono.gcloudbackup.domain.model

import android.util.Log

enum class NotificationType(val deepLink: String, val sendType: Int? = null) {

    // Social
    friendJoined("https://www.gcloudbackup.com/open-invitation", 0),

    /**
     * Several entries share the open-store link, and lookups by that link resolve to this one
     * because it is declared first.
     */
    accountUpgraded("https://www.gcloudbackup.com/open-store", 1),
    /**
     * Matching is exact, so only the literal text with the {notificationId} placeholder resolves
     * to this entry.
     */
    offerDetails("https://www.gcloudbackup.com/notification-details?id={notificationId}", 5),

    // Backup
    backupSchedule("https://www.gcloudbackup.com/backup-schedule", 70),
    selectionsScreen("https://www.gcloudbackup.com/data-selections", 71),

    // Storage
    storageFull("https://www.gcloudbackup.com/open-store", 72),
    accountExpired("https://www.gcloudbackup.com/open-store", 73),
    storageAlmostFull("https://www.gcloudbackup.com/open-store", 74),
    invalidBackupDevice("https://www.gcloudbackup.com/manage-devices", 75),

    // Referral
    referralRedeemed("https://www.gcloudbackup.com/open-invitation", 76),

    // Screens without notification types
    appStore("https://www.gcloudbackup.com/open-store"),
    openApp("https://www.gcloudbackup.com/open-app"),
    invite("https://www.gcloudbackup.com/open-invitation"),
    manageDevices("https://www.gcloudbackup.com/manage-devices"),
    openAlbums("https://www.gcloudbackup.com/open-album"),
    openFamilyPlan("https://www.gcloudbackup.com/open-family-plan"),
    openNygma("https://www.gcloudbackup.com/open-nygma"),

    // AI related
    aiReprocessingComplete("https://www.gcloudbackup.com/open-ai", 81),

    /**
     * Because of the empty link, fromDeepLink("") finds UNKNOWN itself, which still reads as no
     * match.
     */
    UNKNOWN("");

    companion object {
        fun fromDeepLink(deepLink: String?): NotificationType {
            Log.d("NotificationType", "🔗 fromDeepLink called with: $deepLink")
            // firstOrNull follows declaration order, so shared links go to the earliest entry:
            // open-invitation gives friendJoined, not referralRedeemed or invite. A null link
            // matches nothing.
            val result = entries.firstOrNull { it.deepLink == deepLink } ?: UNKNOWN
            Log.d("NotificationType", "🔗 fromDeepLink result: $result")
            return result
        }

        fun fromSendType(sendType: Int?): NotificationType {
            Log.d("NotificationType", "🔗 fromSendType called with: $sendType")
            // A null sendType matches appStore, the first entry declared without one, rather than
            // falling through to UNKNOWN.
            val result = entries.firstOrNull { it.sendType == sendType } ?: UNKNOWN
            Log.d("NotificationType", "🔗 fromSendType result: $result")
            return result
        }

        fun fromNotificationData(externalLink: String?, sendType: Int?): NotificationType {
            Log.d("NotificationType", "🔗 fromNotificationData called with externalLink: $externalLink, sendType: $sendType")

            // Check exact URL match first
            if (externalLink != null) {
                val fromDeepLink = fromDeepLink(externalLink)
                if (fromDeepLink != UNKNOWN) {
                    Log.d("NotificationType", "🔗 Found from external_link: $fromDeepLink")
                    return fromDeepLink
                }
            }

            // Fallback to notification type
            if (sendType != null) {
                // An unrecognised send type comes back as UNKNOWN here, without any further check.
                val fromSendType = fromSendType(sendType)
                Log.d("NotificationType", "🔗 Found from send_type: $fromSendType")
                return fromSendType
            }

            Log.d("NotificationType", "🔗 No match found, returning UNKNOWN")
            return UNKNOWN
        }

        /**
         * True for any link held by a named entry, including the template link of offerDetails.
         */
        fun isValidDeepLink(deepLink: String?): Boolean {
            Log.d("NotificationType", "🔗 isValidDeepLink called with: $deepLink")
            val result = fromDeepLink(deepLink) != UNKNOWN
            Log.d("NotificationType", "🔗 isValidDeepLink result: $result")
            return result
        }

        fun isValidSendType(sendType: Int?): Boolean {
            Log.d("NotificationType", "🔗 isValidSendType called with: $sendType")
            // Because a null sendType resolves to appStore, this returns true for null.
            val result = fromSendType(sendType) != UNKNOWN
            Log.d("NotificationType", "🔗 isValidSendType result: $result")
            return result
        }

        fun getValidDeepLinks(): List<String> {
            // The list repeats shared links in declaration order, for example open-store five
            // times.
            val result = entries.filter { it != UNKNOWN }.map { it.deepLink }
            Log.d("NotificationType", "🔗 getValidDeepLinks result: $result")
            return result
        }

        fun getValidSendTypes(): List<Int> {
            // mapNotNull drops entries without a send type, leaving eleven numbers in declaration
            // order.
            val result = entries.filter { it != UNKNOWN }.mapNotNull { it.sendType }
            Log.d("NotificationType", "🔗 getValidSendTypes result: $result")
            return result
        }

    }
}
