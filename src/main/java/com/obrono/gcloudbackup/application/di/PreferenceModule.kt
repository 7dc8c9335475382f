/*
 * Creates the single Preferences DataStore the app injects. It is backed by a file named from
 * USER_PREFERENCES and is reset to empty if that file is corrupt.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.core.handlers.ReplaceFileCorruptionHandler
import androidx.datastore.preferences.core.PreferenceDataStoreFactory
import androidx.datastore.preferences.core.Preferences
import androidx.datastore.preferences.core.emptyPreferences
import androidx.datastore.preferences.preferencesDataStoreFile
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import timber.log.Timber

/**
 * Changing this name points the store at a new, empty file, and values saved under the old name
 * are no longer read.
 */
private const val USER_PREFERENCES = "gcloud_user_preferences"

@Module
@InstallIn(SingletonComponent::class)
object PreferenceModule {

    /**
     * The singleton scope is needed because DataStore allows only one active instance per file in
     * a process.
     */
    @Provides
    @Singleton
    fun providePreferencesDataStore(@ApplicationContext context: Context): DataStore<Preferences> {
        return PreferenceDataStoreFactory.create(
            corruptionHandler = ReplaceFileCorruptionHandler {
                // On a corrupt file the error is logged and the contents become empty, so every
                // setting falls back to its default instead of reads failing.
                Timber.e(it, "DataStore corrupted, replacing with empty preferences")
                emptyPreferences()
            },
            produceFile = { context.preferencesDataStoreFile(USER_PREFERENCES) }
        )
    }
}
