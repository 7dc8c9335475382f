/*
 * Fills three fields of an EnhancedBackupAlarmReceiver: a HybridBackupScheduler, a backup service
 * manager and a preference-reading use case. Providers are captured at construction, and
 * injectMembers resolves each one once per call before passing the value to its static setter.
 * Because the setters are plain assignments, the target fields need package or wider visibility.
 * Values the receiver already holds are overwritten if it is injected again.
 */
package com.obrono.gcloudbackup.receiver;

import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class EnhancedBackupAlarmReceiver_MembersInjector implements MembersInjector<EnhancedBackupAlarmReceiver> {
  private final Provider<HybridBackupScheduler> hybridSchedulerProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  public EnhancedBackupAlarmReceiver_MembersInjector(
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    this.hybridSchedulerProvider = hybridSchedulerProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
  }

  public static MembersInjector<EnhancedBackupAlarmReceiver> create(
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    return new EnhancedBackupAlarmReceiver_MembersInjector(hybridSchedulerProvider, backupServiceManagerProvider, getPreferenceUseCaseProvider);
  }

  @Override
  public void injectMembers(EnhancedBackupAlarmReceiver instance) {
    // The scheduler is resolved first, then the service manager, then the preference use case. If
    // resolving the scheduler fails, none of the three fields is written.
    injectHybridScheduler(instance, hybridSchedulerProvider.get());
    injectBackupServiceManager(instance, backupServiceManagerProvider.get());
    injectGetPreferenceUseCase(instance, getPreferenceUseCaseProvider.get());
  }

  public static void injectHybridScheduler(EnhancedBackupAlarmReceiver instance,
      HybridBackupScheduler hybridScheduler) {
    instance.hybridScheduler = hybridScheduler;
  }

  public static void injectBackupServiceManager(EnhancedBackupAlarmReceiver instance,
      BackupServiceManager backupServiceManager) {
    instance.backupServiceManager = backupServiceManager;
  }

  /**
   * Like the other setters, this stores whatever reference it receives, including null.
   */
  public static void injectGetPreferenceUseCase(EnhancedBackupAlarmReceiver instance,
      GetPreferenceUseCase getPreferenceUseCase) {
    instance.getPreferenceUseCase = getPreferenceUseCase;
  }
}
