/*
 * Serves the true value that KeyModule contributes, through a single shared factory.
 */
package com.obrono.gcloudbackup.presentation.earn.viewmodel;

import dagger.internal.Factory;

public final class EarnFreeSpaceViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EarnFreeSpaceViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // INSTANCE is built when InstanceHolder is first initialized, so every call returns the same
    // object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EarnFreeSpaceViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final EarnFreeSpaceViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EarnFreeSpaceViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
