package com.obrono.gcloudbackup.presentation.restore.model

/**
 * One SMS of a messages backup, as shown in the preview.
 */
data class PreviewMessage(
    val id: String,
    val address: String,
    val displayName: String,
    val body: String,
    val date: Long,
    val type: MessageType,
    val isRead: Boolean,
    val threadId: String,
    val photoUri: String?
)
