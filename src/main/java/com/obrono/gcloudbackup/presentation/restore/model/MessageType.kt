package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Represents the type/category of a message.
 * Based on Android Telephony.Sms.MESSAGE_TYPE_* constants.
 */
enum class MessageType(val value: Int) {
    INBOX(1),      // MESSAGE_TYPE_INBOX
    SENT(2),       // MESSAGE_TYPE_SENT
    DRAFT(3),      // MESSAGE_TYPE_DRAFT
    OUTBOX(4),     // MESSAGE_TYPE_OUTBOX
    FAILED(5),     // MESSAGE_TYPE_FAILED
    QUEUED(6),     // MESSAGE_TYPE_QUEUED
    UNKNOWN(0);
    
    companion object {
        fun fromString(typeString: String): MessageType {
            // Non-numeric, empty or unmatched strings, including "0", fall back to UNKNOWN. Values
            // are matched by hand, so a new constant also needs its own branch here.
            return when (typeString.toIntOrNull()) {
                1 -> INBOX
                2 -> SENT
                3 -> DRAFT
                4 -> OUTBOX
                5 -> FAILED
                6 -> QUEUED
                else -> UNKNOWN
            }
        }
    }
}
