/*
 * Dagger factory that supplies the Boolean key-set entry for the no-internet overlay view model by
 * delegating to the module's static provide method. create hands out one shared instance, which
 * the holder class builds on first access.
 */
package com.obrono.gcloudbackup.presentation.components;

import dagger.internal.Factory;

public final class NoInternetOverlayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NoInternetOverlayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoInternetOverlayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NoInternetOverlayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoInternetOverlayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
