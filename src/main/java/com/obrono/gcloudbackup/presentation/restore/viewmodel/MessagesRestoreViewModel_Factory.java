/*
 * Builds MessagesRestoreViewModel objects for Dagger from seven providers stored at construction:
 * the Application, two backup-listing use cases, a device lookup, a device mapper, the message
 * restore use case and the connectivity manager. get() draws one value from each provider and
 * passes them to newInstance, which calls the view model constructor in the same order. create()
 * is the static way to build the factory, and newInstance lets callers skip the providers and pass
 * ready objects.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB;
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice;
import com.obrono.gcloudbackup.domain.usecase.messages.RestoreMessagesUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetMessagesBackupsByDeviceIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetMessagesBackupsUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessagesRestoreViewModel_Factory implements Factory<MessagesRestoreViewModel> {
  /**
   * Providers rather than values are stored, so dependencies are resolved at each get() and not
   * when the factory is built; whether repeated calls share objects depends on each binding.
   */
  private final Provider<Application> applicationProvider;

  private final Provider<GetMessagesBackupsUseCase> getMessagesBackupsUseCaseProvider;

  private final Provider<GetMessagesBackupsByDeviceIdUseCase> getMessagesBackupsByDeviceIdUseCaseProvider;

  /**
   * The field name says Device while its type is GetUserDevicesFromDB; matching across the
   * constructor, create and newInstance follows position and type, not name.
   */
  private final Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider;

  private final Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider;

  private final Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  public MessagesRestoreViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetMessagesBackupsUseCase> getMessagesBackupsUseCaseProvider,
      Provider<GetMessagesBackupsByDeviceIdUseCase> getMessagesBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // Each provider is stored unchanged with no null check, so a null provider fails only when
    // get() calls it.
    this.applicationProvider = applicationProvider;
    this.getMessagesBackupsUseCaseProvider = getMessagesBackupsUseCaseProvider;
    this.getMessagesBackupsByDeviceIdUseCaseProvider = getMessagesBackupsByDeviceIdUseCaseProvider;
    this.getUserDeviceFromDBProvider = getUserDeviceFromDBProvider;
    this.mapUserDeviceToUiDeviceProvider = mapUserDeviceToUiDeviceProvider;
    this.restoreMessagesUseCaseProvider = restoreMessagesUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public MessagesRestoreViewModel get() {
    // The argument order must match the constructor of MessagesRestoreViewModel, and every call
    // creates a new view model.
    return newInstance(applicationProvider.get(), getMessagesBackupsUseCaseProvider.get(), getMessagesBackupsByDeviceIdUseCaseProvider.get(), getUserDeviceFromDBProvider.get(), mapUserDeviceToUiDeviceProvider.get(), restoreMessagesUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  public static MessagesRestoreViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetMessagesBackupsUseCase> getMessagesBackupsUseCaseProvider,
      Provider<GetMessagesBackupsByDeviceIdUseCase> getMessagesBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreMessagesUseCase> restoreMessagesUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // Each call allocates a new factory around the given providers.
    return new MessagesRestoreViewModel_Factory(applicationProvider, getMessagesBackupsUseCaseProvider, getMessagesBackupsByDeviceIdUseCaseProvider, getUserDeviceFromDBProvider, mapUserDeviceToUiDeviceProvider, restoreMessagesUseCaseProvider, networkConnectivityManagerProvider);
  }

  public static MessagesRestoreViewModel newInstance(Application application,
      GetMessagesBackupsUseCase getMessagesBackupsUseCase,
      GetMessagesBackupsByDeviceIdUseCase getMessagesBackupsByDeviceIdUseCase,
      GetUserDevicesFromDB getUserDeviceFromDB, MapUserDeviceToUiDevice mapUserDeviceToUiDevice,
      RestoreMessagesUseCase restoreMessagesUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    // Objects are passed through without checks, so nulls reach the constructor.
    return new MessagesRestoreViewModel(application, getMessagesBackupsUseCase, getMessagesBackupsByDeviceIdUseCase, getUserDeviceFromDB, mapUserDeviceToUiDevice, restoreMessagesUseCase, networkConnectivityManager);
  }
}
