/*
 * Serves KeyModule's constant true for DevMenuViewModel as a Factory<Boolean>, boxing the static
 * provide() result.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import dagger.internal.Factory;

public final class DevMenuViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DevMenuViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DevMenuViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The single stateless instance is created on the first create() call, and class initialization
   * runs only once.
   */
  private static final class InstanceHolder {
    private static final DevMenuViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DevMenuViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
