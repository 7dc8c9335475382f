/*
 * Builds BackupSettingsViewModel instances from five providers, which follow the order of the
 * constructor's parameters. The providers stay unresolved until get(), which pulls one value from
 * each and passes them to newInstance. Nothing is cached between calls, so whether two view models
 * share a dependency depends on that provider's binding.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupSettingsViewModel_Factory implements Factory<BackupSettingsViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<HybridBackupScheduler> hybridBackupSchedulerProvider;

  /**
   * Last provider called on each get(), so it is reached only after the four before it have
   * returned.
   */
  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  public BackupSettingsViewModel_Factory(Provider<Application> applicationProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.hybridBackupSchedulerProvider = hybridBackupSchedulerProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
  }

  @Override
  public BackupSettingsViewModel get() {
    // Providers are called left to right, starting with the application; an exception from one
    // stops the rest, so a failing getPreferenceUseCaseProvider means neither the scheduler nor
    // the service manager is requested.
    return newInstance(applicationProvider.get(), setPreferenceUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), hybridBackupSchedulerProvider.get(), backupServiceManagerProvider.get());
  }

  /**
   * Returns a new factory on every call, with the same provider order as the constructor.
   */
  public static BackupSettingsViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<HybridBackupScheduler> hybridBackupSchedulerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider) {
    return new BackupSettingsViewModel_Factory(applicationProvider, setPreferenceUseCaseProvider, getPreferenceUseCaseProvider, hybridBackupSchedulerProvider, backupServiceManagerProvider);
  }

  /**
   * Takes the set use case before the get use case, the reverse of BackupScheduleViewModel's
   * order; because the two types differ, a mix-up fails to compile instead of swapping behaviour.
   */
  public static BackupSettingsViewModel newInstance(Application application,
      SetPreferenceUseCase setPreferenceUseCase, GetPreferenceUseCase getPreferenceUseCase,
      HybridBackupScheduler hybridBackupScheduler, BackupServiceManager backupServiceManager) {
    return new BackupSettingsViewModel(application, setPreferenceUseCase, getPreferenceUseCase, hybridBackupScheduler, backupServiceManager);
  }
}
