package com.obrono.gcloudbackup.presentation.restore.model

/**
 * Represents a call log entry from a backup preview.
 */
data class PreviewCallLog(
    val id: String,
    val displayName: String,
    val phoneNumber: String,
    val date: Long,
    val duration: Long,
    val callType: CallType
)
