package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import androidx.datastore.preferences.core.edit
import javax.inject.Inject

class SetPreferenceUseCase @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    suspend operator fun <T> invoke(key: String, value: T) {
        // The key type follows value's runtime type, so readers must use the matching typed key.
        // Null, Double and any other type throw IllegalArgumentException.
        when (value) {
            is String -> dataStore.edit { it[PreferencesKeys.stringKey(key)] = value }
            is Int -> dataStore.edit { it[PreferencesKeys.intKey(key)] = value }
            is Long -> dataStore.edit { it[PreferencesKeys.longKey(key)] = value }
            is Float -> dataStore.edit { it[PreferencesKeys.floatKey(key)] = value }
            is Boolean -> dataStore.edit { it[PreferencesKeys.booleanKey(key)] = value }
            else -> throw IllegalArgumentException("Unsupported preference type")
        }
    }
}
