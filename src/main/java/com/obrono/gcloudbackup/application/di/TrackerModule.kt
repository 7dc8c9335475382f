/*
 * Builds the app's single BackupChainObserver from the singleton WorkManager and the
 * BackupJobTracker.
 */
package com.obrono.gcloudbackup.application.di

import androidx.work.WorkManager
import com.obrono.gcloudbackup.tracker.BackupJobTracker
import com.obrono.gcloudbackup.worker.BackupChainObserver
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

@Module
@InstallIn(SingletonComponent::class)
object TrackerModule {

    @Provides
    @Singleton
    fun provideBackupChainObserver(
        workManager: WorkManager,
        jobTracker: BackupJobTracker
    ): BackupChainObserver {
        // Arguments are passed by position, so their order must match the constructor.
        return BackupChainObserver(workManager, jobTracker)
    }
}
