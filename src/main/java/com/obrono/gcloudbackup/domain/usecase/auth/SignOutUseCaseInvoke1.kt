/*
 * Logs the user out through the auth repository, then wipes the preferences DataStore in a single
 * edit. The two custom backup time values are carried over through the wipe. If logout throws, the
 * edit is never reached.
 */
package com.obrono.gcloudbackup.domain.usecase.auth

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.edit
import com.obrono.gcloudbackup.domain.repository.AuthRepository
import javax.inject.Inject
import timber.log.Timber

/**
 * Use case for user sign out
 */
class SignOutUseCase @Inject constructor(
    private val authRepository: AuthRepository,
    private val dataStore: DataStore<Preferences>
) {
    suspend operator fun invoke() {
        authRepository.logout()

        // Clear all preferences but keep the custom backup time
        dataStore.edit { preferences ->
            val backupHour = preferences[intPreferencesKey("custom_backup_time_hour")]
            // Both values are read before clear(). Read afterwards, they would be null and the
            // backup time would be lost.
            val backupMinute = preferences[intPreferencesKey("custom_backup_time_minute")]

            Timber.d("SignOutUseCase: Preserving backup time - Hour: $backupHour, Minute: $backupMinute")

            preferences.clear()

            // Restore the backup time
            backupHour?.let {
                preferences[intPreferencesKey("custom_backup_time_hour")] = it
                Timber.d("SignOutUseCase: Restored backup hour: $it")
            }
            // Each key is restored on its own. A stored hour without a minute comes back as the
            // hour alone, and absent keys stay absent.
            backupMinute?.let {
                preferences[intPreferencesKey("custom_backup_time_minute")] = it
                Timber.d("SignOutUseCase: Restored backup minute: $it")
            }
        }
    }
}
