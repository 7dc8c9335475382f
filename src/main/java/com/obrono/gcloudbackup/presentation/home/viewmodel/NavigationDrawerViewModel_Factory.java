/*
 * Builds NavigationDrawerViewModel instances from four providers: the application, a preference
 * use case, the current-device use case and the last-backup-time use case. create wraps the
 * providers once. get resolves each provider and passes the results to newInstance, which calls
 * the constructor, so every get yields a new ViewModel.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetDeviceLastBackupTimeUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NavigationDrawerViewModel_Factory implements Factory<NavigationDrawerViewModel> {
  private final Provider<Application> applicationProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<GetDeviceLastBackupTimeUseCase> getDeviceLastBackupTimeUseCaseProvider;

  public NavigationDrawerViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<GetDeviceLastBackupTimeUseCase> getDeviceLastBackupTimeUseCaseProvider) {
    // Providers are only stored here, and nothing is resolved until get runs.
    this.applicationProvider = applicationProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.getDeviceLastBackupTimeUseCaseProvider = getDeviceLastBackupTimeUseCaseProvider;
  }

  @Override
  public NavigationDrawerViewModel get() {
    // Calls the providers left to right in constructor order, once per get. If one of them throws,
    // no ViewModel is built.
    return newInstance(applicationProvider.get(), getPreferenceUseCaseProvider.get(), getCurrentDeviceUseCaseProvider.get(), getDeviceLastBackupTimeUseCaseProvider.get());
  }

  /**
   * Static entry point used by the injector, adding nothing beyond the constructor.
   */
  public static NavigationDrawerViewModel_Factory create(
      Provider<Application> applicationProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<GetDeviceLastBackupTimeUseCase> getDeviceLastBackupTimeUseCaseProvider) {
    return new NavigationDrawerViewModel_Factory(applicationProvider, getPreferenceUseCaseProvider, getCurrentDeviceUseCaseProvider, getDeviceLastBackupTimeUseCaseProvider);
  }

  /**
   * Calls the constructor directly with resolved values. Its parameter order must track
   * NavigationDrawerViewModel's constructor, and so must the order in get and create.
   */
  public static NavigationDrawerViewModel newInstance(Application application,
      GetPreferenceUseCase getPreferenceUseCase,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase,
      GetDeviceLastBackupTimeUseCase getDeviceLastBackupTimeUseCase) {
    return new NavigationDrawerViewModel(application, getPreferenceUseCase, getCurrentDeviceUseCase, getDeviceLastBackupTimeUseCase);
  }
}
