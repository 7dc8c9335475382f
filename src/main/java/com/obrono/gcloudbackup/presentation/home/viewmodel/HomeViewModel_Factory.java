/*
 * Builds HomeViewModel instances for injection from nine providers, one for each constructor
 * argument. The injector calls create once with the providers, then calls get each time a
 * HomeViewModel is needed. get pulls a value from every provider and hands the values to
 * newInstance, which calls the constructor. The factory caches no ViewModel, so each get returns a
 * new object. Whether the dependencies themselves are shared depends on how each provider is
 * scoped.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.repository.DataSelectionRepository;
import com.obrono.gcloudbackup.domain.usecase.notification.GetNotificationsCountUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.BackupPreferenceSyncManager;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.BackupPermissionManager;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.AlarmManagerHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeViewModel_Factory implements Factory<HomeViewModel> {
  /**
   * Providers are held rather than values, so each dependency is resolved when get runs, not when
   * the factory is built.
   */
  private final Provider<Context> contextProvider;

  private final Provider<GetNotificationsCountUseCase> getNotificationsCountUseCaseProvider;

  private final Provider<AlarmManagerHelper> alarmManagerHelperProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  private final Provider<BackupPermissionManager> backupPermissionManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider;

  private final Provider<DataSelectionRepository> dataSelectionRepositoryProvider;

  /**
   * Stores the providers without calling them, so none is resolved until get runs.
   */
  public HomeViewModel_Factory(Provider<Context> contextProvider,
      Provider<GetNotificationsCountUseCase> getNotificationsCountUseCaseProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider) {
    // All nine assignments are needed, because a provider left unset would make get fail with a
    // NullPointerException.
    this.contextProvider = contextProvider;
    this.getNotificationsCountUseCaseProvider = getNotificationsCountUseCaseProvider;
    this.alarmManagerHelperProvider = alarmManagerHelperProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.backupPermissionManagerProvider = backupPermissionManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.backupPreferenceSyncManagerProvider = backupPreferenceSyncManagerProvider;
    this.dataSelectionRepositoryProvider = dataSelectionRepositoryProvider;
  }

  @Override
  public HomeViewModel get() {
    return newInstance(contextProvider.get(), getNotificationsCountUseCaseProvider.get(), alarmManagerHelperProvider.get(), hybridBackupSchedulerProvider.get(), backupPermissionManagerProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), backupPreferenceSyncManagerProvider.get(), dataSelectionRepositoryProvider.get());
  }

  /**
   * Static entry point the injector uses to build the factory. It only wraps the constructor and
   * adds no validation or caching.
   */
  public static HomeViewModel_Factory create(Provider<Context> contextProvider,
      Provider<GetNotificationsCountUseCase> getNotificationsCountUseCaseProvider,
      Provider<AlarmManagerHelper> alarmManagerHelperProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupPermissionManager> backupPermissionManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<BackupPreferenceSyncManager> backupPreferenceSyncManagerProvider,
      Provider<DataSelectionRepository> dataSelectionRepositoryProvider) {
    return new HomeViewModel_Factory(contextProvider, getNotificationsCountUseCaseProvider, alarmManagerHelperProvider, hybridBackupSchedulerProvider, backupPermissionManagerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, backupPreferenceSyncManagerProvider, dataSelectionRepositoryProvider);
  }

  /**
   * Builds a HomeViewModel from values that are already resolved, with no providers involved. The
   * parameter order must match HomeViewModel's constructor, so a change there needs the same
   * change here, in get and in create.
   */
  public static HomeViewModel newInstance(Context context,
      GetNotificationsCountUseCase getNotificationsCountUseCase,
      AlarmManagerHelper alarmManagerHelper, HybridBackupScheduler hybridBackupScheduler,
      BackupPermissionManager backupPermissionManager,
      GetPreferenceUseCase getPreferenceUseCase, SetPreferenceUseCase setPreferenceUseCase,
      BackupPreferenceSyncManager backupPreferenceSyncManager,
      DataSelectionRepository dataSelectionRepository) {
    return new HomeViewModel(context, getNotificationsCountUseCase, alarmManagerHelper, hybridBackupScheduler, backupPermissionManager, getPreferenceUseCase, setPreferenceUseCase, backupPreferenceSyncManager, dataSelectionRepository);
  }
}
