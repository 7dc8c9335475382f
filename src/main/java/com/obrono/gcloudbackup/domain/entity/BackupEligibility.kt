/*
 * Holds whether a backup may run, why not, and the remaining wait split into whole hours and
 * leftover minutes.
 */
package com.obrono.gcloudbackup.domain.entity

/**
 * Backup eligibility information
 */
data class BackupEligibility(
    val isAllowed: Boolean,
    val reason: String = "",
    val remainingTimeMillis: Long = 0
) {
    /**
     * Integer division truncates, so 5,400,000 ms gives 1.
     */
    val remainingHours: Int
        get() = (remainingTimeMillis / 1000 / 60 / 60).toInt()
    
    /**
     * Minutes left after whole hours: 5,400,000 ms gives 30.
     */
    val remainingMinutes: Int
        get() = ((remainingTimeMillis / 1000 / 60) % 60).toInt()
}
