/*
 * Wires the backup scheduling stack into the application-wide Hilt graph. AlarmManager and
 * PowerManager are looked up once from the application context. The checkpoint, service-time and
 * permission managers are built over the preference use cases. HybridBackupScheduler combines
 * WorkManager, those use cases and the checkpoint manager, and HybridMigrationManager sits on top
 * with the scheduler, AlarmManagerHelper and the preference sync manager. Because every provider
 * is a singleton, the migration manager gets the very scheduler the rest of the app uses, and that
 * scheduler gets the very checkpoint manager, so requesting the migration manager first builds
 * both if needed.
 */
package com.obrono.gcloudbackup.application.di

import android.app.AlarmManager
import android.content.Context
import android.os.PowerManager
import androidx.datastore.core.DataStore
import androidx.datastore.preferences.core.Preferences
import androidx.work.WorkManager
import com.obrono.gcloudbackup.checkpoint.BackupCheckpointManager
import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase
import com.obrono.gcloudbackup.migration.HybridMigrationManager
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor
import com.obrono.gcloudbackup.power.DeviceProfiler
import com.obrono.gcloudbackup.power.EnhancedWakeLockManager
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler
import com.obrono.gcloudbackup.util.AlarmManagerHelper
import dagger.Module
import dagger.Provides
import dagger.hilt.InstallIn
import dagger.hilt.android.qualifiers.ApplicationContext
import dagger.hilt.components.SingletonComponent
import javax.inject.Singleton

/**
 * Hilt module for backup system components
 * Provides all backup-related dependencies including the HybridBackupScheduler
 */
@Module
@InstallIn(SingletonComponent::class)
object BackupSystemModule {
    
    /**
     * Provide AlarmManager system service
     */
    @Provides
    @Singleton
    fun provideAlarmManager(
        @ApplicationContext context: Context
    ): AlarmManager {
        // The service is fetched through the application context and the result is cached by the
        // singleton scope, so later injections skip the lookup.
        return context.getSystemService(Context.ALARM_SERVICE) as AlarmManager
    }
    
    /**
     * Provide PowerManager system service
     */
    @Provides
    @Singleton
    fun providePowerManager(
        @ApplicationContext context: Context
    ): PowerManager {
        // Same lookup-and-cache pattern as AlarmManager, using POWER_SERVICE.
        return context.getSystemService(Context.POWER_SERVICE) as PowerManager
    }
    
    /**
     * Provide EnhancedWakeLockManager
     */
    @Provides
    @Singleton
    fun provideEnhancedWakeLockManager(
        @ApplicationContext context: Context,
        deviceProfiler: DeviceProfiler
    ): EnhancedWakeLockManager {
        // DeviceProfiler is the singleton from AppModule, so wake-lock handling works from the
        // same device profile that AdaptiveThrottler uses.
        return EnhancedWakeLockManager(context, deviceProfiler)
    }
    
    /**
     * Provide BackupCheckpointManager
     */
    @Provides
    @Singleton
    fun provideBackupCheckpointManager(
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase
    ): BackupCheckpointManager {
        // Built from the two preference use cases. As a singleton, the instance handed to
        // HybridBackupScheduler is the same one any other class injecting BackupCheckpointManager
        // receives.
        return BackupCheckpointManager(getPreferenceUseCase, setPreferenceUseCase)
    }
    
    /**
     * Provide ServiceTimeMonitor
     */
    @Provides
    @Singleton
    fun provideServiceTimeMonitor(
        @ApplicationContext context: Context,
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase
    ): ServiceTimeMonitor {
        // Takes the application context, so this long-lived monitor holds no activity reference.
        return ServiceTimeMonitor(context, getPreferenceUseCase, setPreferenceUseCase)
    }
    
    /**
     * Provide BackupPermissionManager
     */
    @Provides
    @Singleton
    fun provideBackupPermissionManager(
        @ApplicationContext context: Context,
        dataStore: DataStore<Preferences>,
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase
    ): BackupPermissionManager {
        // Unlike the other managers here, this one also receives the raw DataStore<Preferences>
        // next to the preference use cases, all resolved from the graph.
        return BackupPermissionManager(context, dataStore, getPreferenceUseCase, setPreferenceUseCase)
    }
    
    /**
     * Provide HybridBackupScheduler
     */
    @Provides
    @Singleton
    fun provideHybridBackupScheduler(
        @ApplicationContext context: Context,
        workManager: WorkManager,
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase,
        checkpointManager: BackupCheckpointManager
    ): HybridBackupScheduler {
        // Named arguments bind each dependency to its parameter by name. checkpointManager is the
        // singleton from provideBackupCheckpointManager, so the scheduler and any direct user of
        // the checkpoint manager work on one instance.
        return HybridBackupScheduler(
            context = context,
            workManager = workManager,
            getPreferenceUseCase = getPreferenceUseCase,
            setPreferenceUseCase = setPreferenceUseCase,
            checkpointManager = checkpointManager
        )
    }
    
    /**
     * Provide HybridMigrationManager
     */
    @Provides
    @Singleton
    fun provideHybridMigrationManager(
        @ApplicationContext context: Context,
        alarmManagerHelper: AlarmManagerHelper,
        hybridScheduler: HybridBackupScheduler,
        getPreferenceUseCase: GetPreferenceUseCase,
        setPreferenceUseCase: SetPreferenceUseCase,
        backupPreferenceSyncManager: BackupPreferenceSyncManager
    ): HybridMigrationManager {
        // Depends on the scheduler singleton, so constructing this manager first builds
        // HybridBackupScheduler and its checkpoint manager if they are not yet built.
        // AlarmManagerHelper and BackupPreferenceSyncManager are resolved from the graph.
        return HybridMigrationManager(
            context = context,
            alarmManagerHelper = alarmManagerHelper,
            hybridScheduler = hybridScheduler,
            getPreferenceUseCase = getPreferenceUseCase,
            setPreferenceUseCase = setPreferenceUseCase,
            backupPreferenceSyncManager = backupPreferenceSyncManager
        )
    }

}
