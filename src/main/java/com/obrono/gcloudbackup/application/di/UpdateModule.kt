/*
 * Provides Play's in-app update client and the UpdateManager that uses it, both as app-wide
 * singletons. UpdateManager also receives FirebaseService and the preferences DataStore from
 * PreferenceModule, so every caller shares one update manager and the same preferences store as
 * the rest of the app.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import com.obrono.gcloudbackup.data.remote.FirebaseService
import com.obrono.gcloudbackup.domain.usecase.update.UpdateManager
import com.google.android.play.core.appupdate.AppUpdateManager
import com.google.android.play.core.appupdate.AppUpdateManagerFactory
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton
import timber.log.Timber

@Module
@InstallIn(SingletonComponent::class)
object UpdateModule {
    
    /**
     * Provide AppUpdateManager (singleton)
     */
    @Provides
    @Singleton
    fun provideAppUpdateManager(@ApplicationContext context: Context): AppUpdateManager {
        // Real AppUpdateManager for testing with Play Store internal testing
        Timber.d("UpdateModule: Using real AppUpdateManager for Play Store testing")
        // It is created from the application context, so the held manager keeps no activity alive.
        return AppUpdateManagerFactory.create(context)
    }
    
    @Provides
    @Singleton
    fun provideUpdateManager(
        appUpdateManager: AppUpdateManager,
        @ApplicationContext context: Context,
        dataStore: DataStore<Preferences>,
        firebaseService: FirebaseService
    ): UpdateManager {
        // Named arguments keep this call correct even if the constructor's parameter order
        // changes.
        return UpdateManager(
            appUpdateManager = appUpdateManager,
            context = context,
            dataStore = dataStore,
            firebaseService = firebaseService
        )
    }
}
