/*
 * Dagger factory for the ForceUpdateViewModel key-set flag. get() boxes KeyModule.provide()'s
 * value. create() returns one shared instance held by InstanceHolder, which is initialised on
 * first access.
 */
package com.obrono.gcloudbackup.presentation.components;

import dagger.internal.Factory;

public final class ForceUpdateViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ForceUpdateViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ForceUpdateViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ForceUpdateViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ForceUpdateViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
