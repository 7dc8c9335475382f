package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Represents a message thread/conversation in an SMS backup.
 */
data class MessageThread(
    val address: String, // Phone number or address
    val displayName: String, // Contact name or address
    val photoUri: String?, // Contact photo URI or null
    val messages: List<PreviewMessage>, // Messages in this thread
    val lastMessageDate: Long, // Timestamp of last message
    val lastMessageBody: String, // Preview of last message
    val unreadCount: Int, // Number of unread messages
    val messageCount: Int // Total messages in thread
)
