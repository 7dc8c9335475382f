package com.obrono.gcloudbackup.power

/**
 * Statistics about wake locks.
 */
data class WakeLockStats(
    val activeCount: Int,
    val totalCount: Int,
    val longestHeldTag: String?,
    val longestHeldDurationMs: Long
)
