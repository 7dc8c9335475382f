/*
 * Removes one entry, named by the given key string, from the injected Preferences DataStore.
 */
package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.edit
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject

class ClearPreferenceUseCase @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    suspend operator fun invoke(key: String) {
        // edit suspends until the change is written, and a key that is not present leaves the
        // stored data unchanged.
        dataStore.edit { preferences ->
            preferences.remove(stringPreferencesKey(key))
        }
    }
}
