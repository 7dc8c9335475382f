/*
 * Decides whether a data type may be backed up now by comparing its stored last-backup time with
 * the clock under a 24-hour rule. Types without a time restriction, and restricted types other
 * than contacts, messages and call logs, are always allowed. A stored time of 0 (never written) or
 * one more than five minutes ahead of the clock also allows backup. Otherwise backup is refused,
 * and the result carries the milliseconds left until 24 hours have passed.
 */
package com.obrono.gcloudbackup.domain.usecase.scanner

import com.obrono.gcloudbackup.domain.entity.BackupEligibility
import com.obrono.gcloudbackup.domain.entity.DataType
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

class CheckLastBackupTimeUseCase @Inject constructor(
    private val getPreferenceUseCase: GetPreferenceUseCase
) {
    suspend operator fun invoke(dataType: DataType): BackupEligibility {
        if (!dataType.hasTimeRestriction) {
            return BackupEligibility(
                isAllowed = true,
                reason = "No time restriction"
            )
        }

        // These keys must match the ones written by UpdateDataTypeLastBackupTimeUseCase, or the
        // stored time is never found and every backup is treated as the first.
        val preferenceKey = when (dataType) {
            DataType.CONTACTS -> "last_contacts_backup_time"
            DataType.MESSAGES -> "last_messages_backup_time"
            DataType.CALL_LOGS -> "last_call_logs_backup_time"
            else -> {
                return BackupEligibility(
                    isAllowed = true,
                    reason = "No time restriction"
                )
            }
        }

        val lastBackupTimeFlow = getPreferenceUseCase(preferenceKey, 0L)
        // Takes only the current stored value; the 0L default stands for a key that has never been
        // written.
        val lastBackupTime = lastBackupTimeFlow.first()

        // First backup - always allow
        if (lastBackupTime == 0L) {
            Timber.d("$dataType: First backup, allowing")
            return BackupEligibility(
                isAllowed = true,
                reason = "First backup"
            )
        }

        val currentTime = System.currentTimeMillis()
        val timeSinceLastBackup = currentTime - lastBackupTime

        // Timestamp more than 5 minutes in the future
        if (lastBackupTime > currentTime + 300000L) {
            Timber.w("$dataType: Last backup timestamp is in future, allowing backup")
            return BackupEligibility(
                isAllowed = true,
                reason = "Invalid timestamp"
            )
        }

        // Check if 24+ hours have elapsed
        if (timeSinceLastBackup >= 86400000L) {
            val hoursElapsed = timeSinceLastBackup / 3600000L
            Timber.d("$dataType: Backup allowed, ${hoursElapsed}h elapsed since last backup")
            return BackupEligibility(
                isAllowed = true,
                reason = "Time restriction elapsed (${hoursElapsed} hours)"
            )
        }

        // Still within 24-hour window
        val timeRemainingMillis = 86400000L - timeSinceLastBackup
        // Example: 2h30m after the last backup, 77,400,000 ms remain, giving 21 whole hours and a
        // 1,800,000 ms remainder, which is 30 minutes.
        val hoursRemaining = (timeRemainingMillis / 3600000L).toInt()
        val minutesRemaining = ((timeRemainingMillis % 3600000L) / 60000L).toInt()

        Timber.i("$dataType: Backup skipped, within time restriction. Remaining: ${hoursRemaining}h ${minutesRemaining}m")

        return BackupEligibility(
            isAllowed = false,
            reason = "Within time restriction window",
            remainingTimeMillis = timeRemainingMillis
        )
    }
}
