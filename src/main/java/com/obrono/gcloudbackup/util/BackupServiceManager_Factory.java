/*
 * Assembles BackupServiceManager objects from nine collaborators: a hybrid scheduler, WorkManager,
 * preference read and write use cases, the current-device use case, a job tracker, a chain
 * observer, a network connectivity manager and the event bus. Each is held as a Provider and
 * resolved only when get() runs, then passed in a fixed order to newInstance, which calls the
 * constructor. create and the constructor take the same nine Providers in the same order, so
 * adding or reordering a dependency means changing all four signatures together.
 */
package com.obrono.gcloudbackup.util;

import androidx.work.WorkManager;

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.scheduler.HybridBackupScheduler;
import com.obrono.gcloudbackup.tracker.BackupJobTracker;
import com.obrono.gcloudbackup.worker.BackupChainObserver;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupServiceManager_Factory implements Factory<BackupServiceManager> {
  /**
   * The nine Provider fields are stored untouched and read only inside get(), so building the
   * factory creates none of the dependencies.
   */
  private final Provider<HybridBackupScheduler> hybridSchedulerProvider;

  private final Provider<WorkManager> workManagerProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<BackupJobTracker> jobTrackerProvider;

  private final Provider<BackupChainObserver> chainObserverProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  private final Provider<BackupEventBus> backupEventBusProvider;

  public BackupServiceManager_Factory(Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<BackupChainObserver> chainObserverProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<BackupEventBus> backupEventBusProvider) {
    this.hybridSchedulerProvider = hybridSchedulerProvider;
    this.workManagerProvider = workManagerProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.jobTrackerProvider = jobTrackerProvider;
    this.chainObserverProvider = chainObserverProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
    this.backupEventBusProvider = backupEventBusProvider;
  }

  @Override
  public BackupServiceManager get() {
    // Providers are resolved left to right in constructor order. If any Provider's get() throws,
    // the exception propagates and no manager is built. Otherwise each call produces a new manager
    // holding whatever instances the Providers return at that time.
    return newInstance(hybridSchedulerProvider.get(), workManagerProvider.get(), getPreferenceUseCaseProvider.get(), setPreferenceUseCaseProvider.get(), getCurrentDeviceUseCaseProvider.get(), jobTrackerProvider.get(), chainObserverProvider.get(), networkConnectivityManagerProvider.get(), backupEventBusProvider.get());
  }

  /**
   * All nine parameter types differ, so a misordered call fails to compile instead of silently
   * swapping dependencies.
   */
  public static BackupServiceManager_Factory create(
      Provider<HybridBackupScheduler> hybridSchedulerProvider,
      Provider<WorkManager> workManagerProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<BackupJobTracker> jobTrackerProvider,
      Provider<BackupChainObserver> chainObserverProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider,
      Provider<BackupEventBus> backupEventBusProvider) {
    return new BackupServiceManager_Factory(hybridSchedulerProvider, workManagerProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, getCurrentDeviceUseCaseProvider, jobTrackerProvider, chainObserverProvider, networkConnectivityManagerProvider, backupEventBusProvider);
  }

  /**
   * Skips the Providers entirely, for callers that already hold all nine objects; no argument is
   * checked for null here.
   */
  public static BackupServiceManager newInstance(HybridBackupScheduler hybridScheduler,
      WorkManager workManager, GetPreferenceUseCase getPreferenceUseCase,
      SetPreferenceUseCase setPreferenceUseCase, GetCurrentDeviceUseCase getCurrentDeviceUseCase,
      BackupJobTracker jobTracker, BackupChainObserver chainObserver,
      NetworkConnectivityManager networkConnectivityManager, BackupEventBus backupEventBus) {
    return new BackupServiceManager(hybridScheduler, workManager, getPreferenceUseCase, setPreferenceUseCase, getCurrentDeviceUseCase, jobTracker, chainObserver, networkConnectivityManager, backupEventBus);
  }
}
