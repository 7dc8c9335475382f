/*
 * Builds DevMenuViewModel instances from one provider of UserDevicesDao. The provider is resolved
 * on each get() call rather than when the factory is created.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import com.obrono.gcloudbackup.data.local.dao.UserDevicesDao;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DevMenuViewModel_Factory implements Factory<DevMenuViewModel> {
  private final Provider<UserDevicesDao> userDevicesDaoProvider;

  public DevMenuViewModel_Factory(Provider<UserDevicesDao> userDevicesDaoProvider) {
    this.userDevicesDaoProvider = userDevicesDaoProvider;
  }

  @Override
  public DevMenuViewModel get() {
    // Requests the DAO afresh on every call; whether the same DAO object comes back depends on how
    // it is bound.
    return newInstance(userDevicesDaoProvider.get());
  }

  public static DevMenuViewModel_Factory create(
      Provider<UserDevicesDao> userDevicesDaoProvider) {
    return new DevMenuViewModel_Factory(userDevicesDaoProvider);
  }

  public static DevMenuViewModel newInstance(UserDevicesDao userDevicesDao) {
    return new DevMenuViewModel(userDevicesDao);
  }
}
