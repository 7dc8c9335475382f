/*
 * Builds BackupViewModel objects from five dependencies: an event bus, a Context, a service
 * manager, a current-device use case and a preference use case. A factory holds one provider for
 * each; every get call pulls a fresh value from all five and passes them to the static
 * newInstance, which calls the view model's constructor. newInstance can also be called directly
 * with ready objects, bypassing the providers.
 */
package com.obrono.gcloudbackup.presentation.service.viewmodel;

import android.content.Context;

import com.obrono.gcloudbackup.domain.usecase.devices.GetCurrentDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.util.BackupEventBus;
import com.obrono.gcloudbackup.util.BackupServiceManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class BackupViewModel_Factory implements Factory<BackupViewModel> {
  /**
   * The providers are fixed at construction and never replaced, so every view model this factory
   * builds draws from the same five sources.
   */
  private final Provider<BackupEventBus> eventBusProvider;

  private final Provider<Context> contextProvider;

  private final Provider<BackupServiceManager> backupServiceManagerProvider;

  private final Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  public BackupViewModel_Factory(Provider<BackupEventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    this.eventBusProvider = eventBusProvider;
    this.contextProvider = contextProvider;
    this.backupServiceManagerProvider = backupServiceManagerProvider;
    this.getCurrentDeviceUseCaseProvider = getCurrentDeviceUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
  }

  /**
   * Providers are read left to right, event bus first and preference use case last; since each
   * call runs the constructor anew, two calls always yield two distinct BackupViewModel objects,
   * even when the providers return the same dependencies.
   */
  @Override
  public BackupViewModel get() {
    return newInstance(eventBusProvider.get(), contextProvider.get(), backupServiceManagerProvider.get(), getCurrentDeviceUseCaseProvider.get(), getPreferenceUseCaseProvider.get());
  }

  /**
   * Unlike the view model factories without dependencies, this one is not shared: each create call
   * builds a new factory around the given providers.
   */
  public static BackupViewModel_Factory create(Provider<BackupEventBus> eventBusProvider,
      Provider<Context> contextProvider,
      Provider<BackupServiceManager> backupServiceManagerProvider,
      Provider<GetCurrentDeviceUseCase> getCurrentDeviceUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider) {
    return new BackupViewModel_Factory(eventBusProvider, contextProvider, backupServiceManagerProvider, getCurrentDeviceUseCaseProvider, getPreferenceUseCaseProvider);
  }

  /**
   * The parameter order here must match BackupViewModel's constructor exactly; the five types
   * differ, so a wrong order fails to compile rather than passing values to the wrong place.
   */
  public static BackupViewModel newInstance(BackupEventBus eventBus, Context context,
      BackupServiceManager backupServiceManager,
      GetCurrentDeviceUseCase getCurrentDeviceUseCase,
      GetPreferenceUseCase getPreferenceUseCase) {
    return new BackupViewModel(eventBus, context, backupServiceManager, getCurrentDeviceUseCase, getPreferenceUseCase);
  }
}
