/*
 * Writes one value into a Preferences DataStore under a string key, picking the typed key from the
 * value's runtime class.
 */
package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import androidx.datastore.preferences.core.edit
import javax.inject.Inject

class SetPreferenceUseCase @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    /**
     * Dispatch uses the runtime type, not T, so invoke("x", 5) writes an Int key and invoke("x",
     * 5L) a Long key of the same name.
     */
    suspend operator fun <T> invoke(key: String, value: T) {
        // Null, Double or any other type throws IllegalArgumentException before any edit runs.
        when (value) {
            is String -> dataStore.edit { it[stringPreferencesKey(key)] = value }
            is Int -> dataStore.edit { it[intPreferencesKey(key)] = value }
            is Long -> dataStore.edit { it[longPreferencesKey(key)] = value }
            is Float -> dataStore.edit { it[floatPreferencesKey(key)] = value }
            is Boolean -> dataStore.edit { it[booleanPreferencesKey(key)] = value }
            else -> throw IllegalArgumentException("Unsupported preference type")
        }
    }
}
