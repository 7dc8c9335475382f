/*
 * Serves the true value that KeyModule contributes, through one shared factory instance.
 */
package com.obrono.gcloudbackup.presentation.devices.viewmodel;

import dagger.internal.Factory;

public final class ManageDevicesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ManageDevicesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder class is initialized on first access, so INSTANCE is created once and every
    // create call returns that same object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ManageDevicesViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ManageDevicesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ManageDevicesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
