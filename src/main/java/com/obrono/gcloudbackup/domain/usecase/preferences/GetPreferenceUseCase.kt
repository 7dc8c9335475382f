package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.PreferencesKeys
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetPreferenceUseCase @Inject constructor(
        private val dataStore: DataStore<Preferences>
) {

    /**
     * Each cast holds because its branch has already matched defaultValue's runtime class.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> invoke(key: String, defaultValue: T): Flow<T> {
        // The key type is chosen from the runtime class of defaultValue, so a null default or any
        // type besides these five throws IllegalArgumentException.
        return when (defaultValue) {
            is String -> dataStore.data.map {
                // A missing key emits defaultValue instead.
                it[PreferencesKeys.stringKey(key)] ?: defaultValue
            } as Flow<T>

            is Int -> dataStore.data.map {
                it[PreferencesKeys.intKey(key)] ?: defaultValue
            } as Flow<T>

            is Long -> dataStore.data.map {
                it[PreferencesKeys.longKey(key)] ?: defaultValue
            } as Flow<T>

            is Float -> dataStore.data.map {
                it[PreferencesKeys.floatKey(key)] ?: defaultValue
            } as Flow<T>

            is Boolean -> dataStore.data.map {
                it[PreferencesKeys.booleanKey(key)] ?: defaultValue
            } as Flow<T>

            else -> throw IllegalArgumentException("Unsupported preference type")
        }
    }
}
