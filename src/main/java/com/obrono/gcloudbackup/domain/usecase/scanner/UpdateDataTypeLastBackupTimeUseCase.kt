/*
 * Stores a timestamp, by default the current time, as the last backup time of contacts, messages
 * or call logs; other types and types without a time restriction are ignored.
 */
package com.obrono.gcloudbackup.domain.usecase.scanner

import com.obrono.gcloudbackup.domain.entity.DataType
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import javax.inject.Inject
import timber.log.Timber

/**
 * UseCase for updating per-DataType last backup time
 */
class UpdateDataTypeLastBackupTimeUseCase @Inject constructor(
    private val setPreferenceUseCase: SetPreferenceUseCase
) {
    /**
     * Used only to render the timestamp for the debug log; the stored value stays raw epoch
     * milliseconds.
     */
    private val dateFormat = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault())

    suspend operator fun invoke(dataType: DataType, timestamp: Long = System.currentTimeMillis()) {
        // Only track time for restricted types
        if (!dataType.hasTimeRestriction) {
            return
        }

        // Same keys that CheckLastBackupTimeUseCase reads, so changing one here means changing it
        // there too.
        val preferenceKey = when (dataType) {
            DataType.CONTACTS -> "last_contacts_backup_time"
            DataType.MESSAGES -> "last_messages_backup_time"
            DataType.CALL_LOGS -> "last_call_logs_backup_time"
            else -> return
        }

        val formattedTime = dateFormat.format(Date(timestamp))
        Timber.d("Updating last backup time for $dataType to $timestamp ($formattedTime)")

        setPreferenceUseCase(preferenceKey, timestamp)
    }
}
