/*
 * Exposes WorkManager for injection as an app-wide singleton; TrackerModule uses it to build the
 * backup observer.
 */
package com.obrono.gcloudbackup.application.di

import android.content.Context
import androidx.hilt.work.HiltWorkerFactory
import androidx.work.WorkManager
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object WorkManagerModule {

    /**
     * WorkManager.getInstance returns one process-wide instance, so this binding hands out that
     * same object rather than creating a new one.
     */
    @Provides
    @Singleton
    fun provideWorkManager(
        @ApplicationContext context: Context,
        workerFactory: HiltWorkerFactory
    ): WorkManager {
        // This just ensures it's available for injection
        return WorkManager.getInstance(context)
    }
}
