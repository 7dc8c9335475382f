package com.obrono.gcloudbackup.presentation.notifications.model

import kotlinx.serialization.Serializable

@Serializable
enum class NotificationType {
    APP_STORE,
    EXTERNAL_LINK,
    BACKUP,
    STATS,
    OFFER,
    INVITE,
    DEVICE_MANAGER,
    FAMILY_PLAN,
    COLD_RESTORE,
    AI_REPROCESSING;
    
    companion object {
        /**
         * Convert an integer notification type value to NotificationType enum.
         * 
         * @param value The integer value
         * @return The corresponding NotificationType
         * @throws IllegalArgumentException if the value is unknown
         */
        fun fromValue(value: Int?): NotificationType {
            // Null or any unlisted code throws, including gaps such as 2 to 4. Several codes share
            // a type: 72, 73, 74 and 78 all give APP_STORE. STATS has no code, so this never
            // returns it.
            return when (value) {
                0 -> INVITE
                1 -> APP_STORE
                5 -> OFFER
                70 -> BACKUP
                71 -> EXTERNAL_LINK
                72 -> APP_STORE
                73 -> APP_STORE
                74 -> APP_STORE
                75 -> DEVICE_MANAGER
                76 -> INVITE
                77 -> FAMILY_PLAN
                78 -> APP_STORE
                79, 80 -> FAMILY_PLAN
                81 -> AI_REPROCESSING
                69 -> COLD_RESTORE
                else -> throw IllegalArgumentException("Invalid value for NotificationType enum: $value")
            }
        }
    }
}
