/*
 * Builds HybridMigrationManager objects for Dagger from six stored Providers. get() pulls one
 * value from each Provider and passes them to newInstance, which calls the manager's constructor.
 * create is a static alternative to the constructor. newInstance lets a caller that already holds
 * the six dependencies skip the Providers.
 */
package com.obrono.gcloudbackup.migration;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.AlarmManagerHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HybridMigrationManager_Factory implements Factory<HybridMigrationManager> {
  /**
   * Each Provider field is final and set only in the constructor, so one factory keeps drawing
   * from the same six sources for its whole life.
   */
  private final Provider<Context> contextProvider;

  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  private final Provider<HybridBackupScheduler> hybridSchedulerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider;

  public HybridMigrationManager_Factory(Provider<Context> contextProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider) {
    this.contextProvider = contextProvider;
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
    this.hybridSchedulerProvider = hybridSchedulerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.backupPreferenceSyncManagerProvider = backupPreferenceSyncManagerProvider;
  }

  /**
   * Each call constructs a new HybridMigrationManager. Java evaluates arguments left to right, so
   * the providers are asked in parameter order, from context to backupPreferenceSyncManager. An
   * exception from any of them stops the call before the constructor runs.
   */
  @Override
  public HybridMigrationManager get() {
    return newInstance(contextProvider.get(), alarmManagerHelperProvider.get(), hybridSchedulerProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), backupPreferenceSyncManagerProvider.get());
  }

  public static HybridMigrationManager_Factory create(Provider<Context> contextProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider) {
    return new HybridMigrationManager_Factory(contextProvider, alarmManagerHelperProvider, hybridSchedulerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, backupPreferenceSyncManagerProvider);
  }

  /**
   * Passes its six arguments straight through, in the same order, to the HybridMigrationManager
   * constructor. Any change to that constructor's parameter list must also be made here, in get()
   * and in create.
   */
  public static HybridMigrationManager newInstance(Context context,
      AlarmManagerHelper alarmManagerHelper, HybridBackupScheduler hybridScheduler,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      BackupPreferenceSyncManager backupPreferenceSyncManager) {
    return new HybridMigrationManager(context, alarmManagerHelper, hybridScheduler, getPreferenceUseCase, setPreferenceUseCase, backupPreferenceSyncManager);
  }
}
