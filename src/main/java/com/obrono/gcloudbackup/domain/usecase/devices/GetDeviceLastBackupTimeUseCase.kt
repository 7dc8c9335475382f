/*
 * Maps each emission of the current device record to display text for its last backup time. The
 * lastActionDateTime is turned into a string and formatted as relative time by DateTimeHelper. The
 * backup_no_backup string is used instead when the device or time is null, when formatting returns
 * null or throws, or when the settings_user_data preference is empty.
 */
package com.obrono.gcloudbackup.domain.usecase.devices

import android.app.Application

import com.obrono.gcloudbackup.R
import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.util.DateTimeHelper

import javax.inject.Inject

import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.map

import timber.log.Timber

class GetDeviceLastBackupTimeUseCase @Inject constructor(
    private val userDevicesDao: UserDevicesDao,
    val getPreferenceUseCase: GetPreferenceUseCase,
    val application: Application
) {
    operator fun invoke(): Flow<String> {
        return userDevicesDao.getCurrentDeviceFlow().map { device ->
            val deviceLastBackupTime = device?.lastActionDateTime?.toString()
            Timber.d("Parsed deviceLastBackupTime: $deviceLastBackupTime")

            // first() reads the preference once per device emission, so a change to the preference
            // alone does not emit new text.
            val userDataJson = getPreferenceUseCase("settings_user_data", "").first()
            if (userDataJson.isNotEmpty()) {
                // Any exception from formatting is caught here and turned into no-backup text
                // rather than ending the flow.
                try {
                    val lastBackupTime =  deviceLastBackupTime

                    Timber.d("Final lastBackupTime: $lastBackupTime")
                    lastBackupTime?.let {
                        val formattedTime = DateTimeHelper.formatRelativeTimeStr(it, application)
                        Timber.d("Formatted last backup time: $formattedTime")
                        formattedTime ?: application.getString(R.string.backup_no_backup)
                    } ?: application.getString(R.string.backup_no_backup)
                } catch (e: Exception) {
                    Timber.e(e, "Error parsing user data")
                    application.getString(R.string.backup_no_backup)
                }
            } else {
                application.getString(R.string.backup_no_backup)
            }
        }
    }
}
