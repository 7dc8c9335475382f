/*
 * Builds ManageDevicesViewModel objects from three dependencies: a user-devices DAO, a
 * connect-device use case and a disconnect-device use case. The factory keeps one Provider for
 * each dependency. create wraps the providers. get asks each provider for a value and passes the
 * values to newInstance, which calls the ViewModel constructor.
 */
package com.obrono.gcloudbackup.presentation.devices.viewmodel;

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao;
import com.obrono.gcloudbackup.domain.usecase.devices.ConnectDeviceUseCase;
import com.obrono.gcloudbackup.domain.usecase.devices.DisconnectDeviceUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class ManageDevicesViewModel_Factory implements Factory<ManageDevicesViewModel> {
  /**
   * Providers are stored instead of values so that each get call asks them again; whether that
   * returns a new or a shared object is up to each provider.
   */
  private final Provider<UserDevicesDao> userDevicesDaoProvider;

  private final Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider;

  private final Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider;

  public ManageDevicesViewModel_Factory(Provider<UserDevicesDao> userDevicesDaoProvider,
      Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider,
      Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider) {
    this.userDevicesDaoProvider = userDevicesDaoProvider;
    this.connectDeviceUseCaseProvider = connectDeviceUseCaseProvider;
    this.disconnectDeviceUseCaseProvider = disconnectDeviceUseCaseProvider;
  }

  @Override
  public ManageDevicesViewModel get() {
    // Arguments must follow the constructor's order: DAO, connect use case, disconnect use case.
    // Each get call builds a new ViewModel.
    return newInstance(userDevicesDaoProvider.get(), connectDeviceUseCaseProvider.get(), disconnectDeviceUseCaseProvider.get());
  }

  public static ManageDevicesViewModel_Factory create(
      Provider<UserDevicesDao> userDevicesDaoProvider,
      Provider<ConnectDeviceUseCase> connectDeviceUseCaseProvider,
      Provider<DisconnectDeviceUseCase> disconnectDeviceUseCaseProvider) {
    return new ManageDevicesViewModel_Factory(userDevicesDaoProvider, connectDeviceUseCaseProvider, disconnectDeviceUseCaseProvider);
  }

  /**
   * Builds the ViewModel from values the caller already holds, with no providers involved.
   */
  public static ManageDevicesViewModel newInstance(UserDevicesDao userDevicesDao,
      ConnectDeviceUseCase connectDeviceUseCase,
      DisconnectDeviceUseCase disconnectDeviceUseCase) {
    return new ManageDevicesViewModel(userDevicesDao, connectDeviceUseCase, disconnectDeviceUseCase);
  }
}
