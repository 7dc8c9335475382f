/*
 * Reports whether content differs from what was last recorded. It hashes the new content with
 * HashUtils and compares the result with the string stored in Preferences DataStore under hashKey.
 */
package com.obrono.gcloudbackup.domain.usecase

import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.stringPreferencesKey
import com.obrono.gcloudbackup.util.HashUtils
import javax.inject.Inject
import kotlinx.coroutines.flow.first
import timber.log.Timber

class CheckDataChangedUseCase @Inject constructor(
    private val dataStore: DataStore<Preferences>
) {
    protected val TAG = this::class.java.simpleName

    suspend operator fun invoke(
        newContent: String,
        hashKey: String,
    ): Boolean {
        val newHash = HashUtils.generateHash(newContent)
        // first() takes a single snapshot of the preferences instead of collecting the Flow.
        val preferences = dataStore.data.first()
        val savedHash = preferences[stringPreferencesKey(hashKey)]
        Timber.tag(TAG).d("savedHash = $savedHash ,-----, newHash = $newHash")
        // If nothing is stored under hashKey, savedHash is null and the result is true. This
        // method never writes the new hash.
        return savedHash != newHash
    }
}
