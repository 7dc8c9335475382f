package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.edit
import javax.inject.Inject

/**
 * Resets all "don't show again this run" preferences,
 * so these flags start fresh.
 */
class ResetThisRunPreferencesUseCase @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    /**
     * Only the three home-screen _THIS_RUN flags are cleared. The persistent DONT_SHOW_AGAIN keys
     * keep their values.
     */
    suspend operator fun invoke() {
        // One edit applies all the writes together. The keys are set to false rather than removed.
        dataStore.edit { preferences ->
            // Home Screen "this run" flags
            preferences[booleanPreferencesKey(PreferenceKeys.HOME_NOTIFICATION_PERMISSION_DONT_SHOW_AGAIN_THIS_RUN)] = false
            preferences[booleanPreferencesKey(PreferenceKeys.HOME_EXACT_ALARM_DONT_SHOW_AGAIN_THIS_RUN)] = false
            preferences[booleanPreferencesKey(PreferenceKeys.HOME_BATTERY_OPT_DONT_SHOW_AGAIN_THIS_RUN)] = false
        }
    }
}
