/*
 * Fills the fields of a SyncForegroundService from seven providers. The constructor, or create,
 * stores one provider per field; injectMembers then calls get on each provider in a fixed order
 * and passes the result to a matching static setter, which writes that single field on the
 * service. The setters are static, so any one field can be set without building this injector.
 */
package com.obrono.gcloudbackup.presentation.service;

import com.obrono.gcloudbackup.domain.repository.FileRepository;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.SetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.userfiles.GetUserFilesUseCase;
import com.obrono.gcloudbackup.monitor.ServiceTimeMonitor;
import com.obrono.gcloudbackup.util.SyncEventBus;
import com.obrono.gcloudbackup.util.WorkManagerHelper;

import dagger.MembersInjector;

import javax.inject.Provider;

public final class SyncForegroundService_MembersInjector implements MembersInjector<SyncForegroundService> {
  /**
   * Each provider is held for the injector's lifetime and asked for a value on every injectMembers
   * call; whether two calls hand back the same object depends on how that provider is scoped, not
   * on this class.
   */
  private final Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider;

  private final Provider<SyncEventBus> syncEventBusProvider;

  private final Provider<WorkManagerHelper> workManagerHelperProvider;

  private final Provider<ServiceTimeMonitor> serviceTimeMonitorProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider;

  private final Provider<FileRepository> fileRepositoryProvider;

  public SyncForegroundService_MembersInjector(
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<SyncEventBus> syncEventBusProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    this.getUserFilesUseCaseProvider = getUserFilesUseCaseProvider;
    this.syncEventBusProvider = syncEventBusProvider;
    this.workManagerHelperProvider = workManagerHelperProvider;
    this.serviceTimeMonitorProvider = serviceTimeMonitorProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.setPreferenceUseCaseProvider = setPreferenceUseCaseProvider;
    this.fileRepositoryProvider = fileRepositoryProvider;
  }

  /**
   * Same as the constructor, but typed as the MembersInjector interface; the seven providers must
   * be passed in this exact order, since adjacent arguments of different types would not compile
   * if swapped, yet a mistake in order only appears as a type error.
   */
  public static MembersInjector<SyncForegroundService> create(
      Provider<GetUserFilesUseCase> getUserFilesUseCaseProvider,
      Provider<SyncEventBus> syncEventBusProvider,
      Provider<WorkManagerHelper> workManagerHelperProvider,
      Provider<ServiceTimeMonitor> serviceTimeMonitorProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<SetPreferenceUseCase> setPreferenceUseCaseProvider,
      Provider<FileRepository> fileRepositoryProvider) {
    return new SyncForegroundService_MembersInjector(getUserFilesUseCaseProvider, syncEventBusProvider, workManagerHelperProvider, serviceTimeMonitorProvider, getPreferenceUseCaseProvider, setPreferenceUseCaseProvider, fileRepositoryProvider);
  }

  /**
   * Fields are written one after another in the order below; if a provider's get throws, the
   * fields set before it stay written and the rest stay at their previous values, so the service
   * is left partly injected.
   */
  @Override
  public void injectMembers(SyncForegroundService instance) {
    injectGetUserFilesUseCase(instance, getUserFilesUseCaseProvider.get());
    injectSyncEventBus(instance, syncEventBusProvider.get());
    injectWorkManagerHelper(instance, workManagerHelperProvider.get());
    injectServiceTimeMonitor(instance, serviceTimeMonitorProvider.get());
    injectGetPreferenceUseCase(instance, getPreferenceUseCaseProvider.get());
    injectSetPreferenceUseCase(instance, setPreferenceUseCaseProvider.get());
    injectFileRepository(instance, fileRepositoryProvider.get());
  }

  /**
   * Each setter assigns directly to the service's field, so that field must be non-private and
   * visible from this package; a null argument is stored as null without any check.
   */
  public static void injectGetUserFilesUseCase(SyncForegroundService instance,
      GetUserFilesUseCase getUserFilesUseCase) {
    instance.getUserFilesUseCase = getUserFilesUseCase;
  }

  public static void injectSyncEventBus(SyncForegroundService instance,
      SyncEventBus syncEventBus) {
    instance.syncEventBus = syncEventBus;
  }

  public static void injectWorkManagerHelper(SyncForegroundService instance,
      WorkManagerHelper workManagerHelper) {
    instance.workManagerHelper = workManagerHelper;
  }

  public static void injectServiceTimeMonitor(SyncForegroundService instance,
      ServiceTimeMonitor serviceTimeMonitor) {
    instance.serviceTimeMonitor = serviceTimeMonitor;
  }

  public static void injectGetPreferenceUseCase(SyncForegroundService instance,
      GetPreferenceUseCase getPreferenceUseCase) {
    instance.getPreferenceUseCase = getPreferenceUseCase;
  }

  public static void injectSetPreferenceUseCase(SyncForegroundService instance,
      SetPreferenceUseCase setPreferenceUseCase) {
    instance.setPreferenceUseCase = setPreferenceUseCase;
  }

  public static void injectFileRepository(SyncForegroundService instance,
      FileRepository fileRepository) {
    instance.fileRepository = fileRepository;
  }
}
