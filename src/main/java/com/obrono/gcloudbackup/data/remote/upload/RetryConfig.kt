package com.obrono.gcloudbackup.data.remote.upload

// Configuration
data class RetryConfig(
    val maxRetries: Int = 3,
    val baseDelayMs: Long = 1000,
    val maxDelayMs: Long = 8000,
    val backoffMultiplier: Double = 2.0
)
