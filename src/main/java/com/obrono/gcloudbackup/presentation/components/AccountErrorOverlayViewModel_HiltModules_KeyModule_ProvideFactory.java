/*
 * Dagger factory for the AccountErrorOverlayViewModel key-set flag. get() boxes the value returned
 * by KeyModule.provide(). create() hands out one shared instance from InstanceHolder, which the
 * JVM initialises on first access.
 */
package com.obrono.gcloudbackup.presentation.components;

import dagger.internal.Factory;

public final class AccountErrorOverlayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AccountErrorOverlayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AccountErrorOverlayViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final AccountErrorOverlayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AccountErrorOverlayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
