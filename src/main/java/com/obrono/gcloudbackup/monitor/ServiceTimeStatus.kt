/*
 * Holds one snapshot of daily service usage time, remaining time, active sessions and which alert
 * levels were shown.
 */
package com.obrono.gcloudbackup.monitor

/**
 * No values are derived here, so the fields only agree if the caller fills them consistently.
 */
data class ServiceTimeStatus(
    val dailyUsageMs: Long,
    val remainingTimeMs: Long,
    val percentageUsed: Float,
    val activeSessions: Int,
    val hasShownInfo: Boolean,
    val hasShownWarning: Boolean,
    val hasShownCritical: Boolean,
    val hasShownUrgent: Boolean
)
