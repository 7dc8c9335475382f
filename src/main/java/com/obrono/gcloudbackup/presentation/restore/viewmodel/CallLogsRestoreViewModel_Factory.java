/*
 * Builds CallLogsRestoreViewModel instances for Dagger from seven dependencies: the Application,
 * two call-log backup queries (one taking a device id), a device reader from the database, a
 * device-to-UI mapper, the call-log restore use case and a network connectivity manager. The
 * constructor, or create(), keeps one provider for each dependency. Every get() resolves all seven
 * providers and passes the results through newInstance into the ViewModel constructor, so each
 * call produces a new ViewModel.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import android.app.Application;

import com.obrono.gcloudbackup.domain.usecase.callogs.RestoreCallLogsUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.GetUserDevicesFromDB;
import com.obrono.gcloudbackup.domain.usecase.devices.MapUserDeviceToUiDevice;
import com.obrono.gcloudbackup.domain.usecase.restore.GetCallLogsBackupsByDeviceIdUseCase;
import com.obrono.gcloudbackup.domain.usecase.restore.GetCallLogsBackupsUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallLogsRestoreViewModel_Factory implements Factory<CallLogsRestoreViewModel> {
  // None of the seven providers is resolved while the factory is built, so building it creates no
  // use case and does no database or network work.
  private final Provider<Application> applicationProvider;

  private final Provider<GetCallLogsBackupsUseCase> getCallLogsBackupsUseCaseProvider;

  private final Provider<GetCallLogsBackupsByDeviceIdUseCase> getCallLogsBackupsByDeviceIdUseCaseProvider;

  // The field and parameter name uses the singular "Device", while the type GetUserDevicesFromDB
  // uses the plural; the constructor, create() and newInstance all repeat this name.
  private final Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider;

  private final Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider;

  private final Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  public CallLogsRestoreViewModel_Factory(Provider<Application> applicationProvider,
      Provider<GetCallLogsBackupsUseCase> getCallLogsBackupsUseCaseProvider,
      Provider<GetCallLogsBackupsByDeviceIdUseCase> getCallLogsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.applicationProvider = applicationProvider;
    this.getCallLogsBackupsUseCaseProvider = getCallLogsBackupsUseCaseProvider;
    this.getCallLogsBackupsByDeviceIdUseCaseProvider = getCallLogsBackupsByDeviceIdUseCaseProvider;
    this.getUserDeviceFromDBProvider = getUserDeviceFromDBProvider;
    this.mapUserDeviceToUiDeviceProvider = mapUserDeviceToUiDeviceProvider;
    this.restoreCallLogsUseCaseProvider = restoreCallLogsUseCaseProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public CallLogsRestoreViewModel get() {
    // Providers are queried left to right in constructor-parameter order. A provider that throws
    // stops get() before the ViewModel is built, and the providers after it are never asked.
    return newInstance(applicationProvider.get(), getCallLogsBackupsUseCaseProvider.get(), getCallLogsBackupsByDeviceIdUseCaseProvider.get(), getUserDeviceFromDBProvider.get(), mapUserDeviceToUiDeviceProvider.get(), restoreCallLogsUseCaseProvider.get(), networkConnectivityManagerProvider.get());
  }

  public static CallLogsRestoreViewModel_Factory create(Provider<Application> applicationProvider,
      Provider<GetCallLogsBackupsUseCase> getCallLogsBackupsUseCaseProvider,
      Provider<GetCallLogsBackupsByDeviceIdUseCase> getCallLogsBackupsByDeviceIdUseCaseProvider,
      Provider<GetUserDevicesFromDB> getUserDeviceFromDBProvider,
      Provider<MapUserDeviceToUiDevice> mapUserDeviceToUiDeviceProvider,
      Provider<RestoreCallLogsUseCase> restoreCallLogsUseCaseProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    // create() only forwards to the public constructor, giving a static way to build the factory
    // from the same seven providers.
    return new CallLogsRestoreViewModel_Factory(applicationProvider, getCallLogsBackupsUseCaseProvider, getCallLogsBackupsByDeviceIdUseCaseProvider, getUserDeviceFromDBProvider, mapUserDeviceToUiDeviceProvider, restoreCallLogsUseCaseProvider, networkConnectivityManagerProvider);
  }

  public static CallLogsRestoreViewModel newInstance(Application application,
      GetCallLogsBackupsUseCase getCallLogsBackupsUseCase,
      GetCallLogsBackupsByDeviceIdUseCase getCallLogsBackupsByDeviceIdUseCase,
      GetUserDevicesFromDB getUserDeviceFromDB, MapUserDeviceToUiDevice mapUserDeviceToUiDevice,
      RestoreCallLogsUseCase restoreCallLogsUseCase,
      NetworkConnectivityManager networkConnectivityManager) {
    // The seven arguments are passed straight through in the same order, so a caller can skip the
    // providers and hand in objects that are already built.
    return new CallLogsRestoreViewModel(application, getCallLogsBackupsUseCase, getCallLogsBackupsByDeviceIdUseCase, getUserDeviceFromDB, mapUserDeviceToUiDevice, restoreCallLogsUseCase, networkConnectivityManager);
  }
}
