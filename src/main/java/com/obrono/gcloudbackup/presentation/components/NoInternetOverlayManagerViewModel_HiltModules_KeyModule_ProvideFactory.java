/*
 * Dagger factory for the NoInternetOverlayManagerViewModel key-set flag. get() boxes the boolean
 * from KeyModule.provide(). create() always returns the single instance held in InstanceHolder,
 * which the JVM creates on first access.
 */
package com.obrono.gcloudbackup.presentation.components;

import dagger.internal.Factory;

public final class NoInternetOverlayManagerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NoInternetOverlayManagerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NoInternetOverlayManagerViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NoInternetOverlayManagerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NoInternetOverlayManagerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
