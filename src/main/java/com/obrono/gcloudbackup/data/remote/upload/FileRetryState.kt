package com.obrono.gcloudbackup.data.remote.upload

// Retry state tracking
data class FileRetryState(
    val fileId: Long,
    val attempts: Int = 0,
    val lastAttemptTime: Long = System.currentTimeMillis(),
    val reason: String = ""
)
