/*
 * Exposes one stored preference as a Flow, choosing the typed DataStore key from the runtime type
 * of the default value. Each time the preferences data emits, the value under that key is read,
 * and the default is used when the key is absent.
 */
package com.obrono.gcloudbackup.domain.usecase.preferences

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.booleanPreferencesKey
import androidx.datastore.preferences.core.floatPreferencesKey
import androidx.datastore.preferences.core.intPreferencesKey
import androidx.datastore.preferences.core.longPreferencesKey
import androidx.datastore.preferences.core.stringPreferencesKey
import javax.inject.Inject
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.map

class GetPreferenceUseCase @Inject constructor(
        private val dataStore: DataStore<Preferences>
) {

    /**
     * The cast to Flow<T> cannot be checked at runtime, but each branch maps to the same type that
     * defaultValue matched.
     */
    @Suppress("UNCHECKED_CAST")
    operator fun <T> invoke(key: String, defaultValue: T): Flow<T> {
        // For example, invoke("count", 0) matches Int and reads intPreferencesKey("count"); a null
        // default or an unlisted type such as Double throws.
        return when (defaultValue) {
            is String -> dataStore.data.map {
                it[stringPreferencesKey(key)] ?: defaultValue
            } as Flow<T>

            is Int -> dataStore.data.map {
                it[intPreferencesKey(key)] ?: defaultValue
            } as Flow<T>

            is Long -> dataStore.data.map {
                it[longPreferencesKey(key)] ?: defaultValue
            } as Flow<T>

            is Float -> dataStore.data.map {
                it[floatPreferencesKey(key)] ?: defaultValue
            } as Flow<T>

            is Boolean -> dataStore.data.map {
                it[booleanPreferencesKey(key)] ?: defaultValue
            } as Flow<T>

            else -> throw IllegalArgumentException("Unsupported preference type")
        }
    }
}
