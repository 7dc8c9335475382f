/*
 * Serves KeyModule's boolean map entry as a Dagger Factory. create always returns the one instance
 * held in InstanceHolder, and get delegates to KeyModule.provide, which returns true.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import dagger.internal.Factory;

public final class HomeBottomNavOverlayViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeBottomNavOverlayViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeBottomNavOverlayViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when create first touches this holder class, giving a lazily built single
   * instance through class initialisation.
   */
  private static final class InstanceHolder {
    private static final HomeBottomNavOverlayViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeBottomNavOverlayViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
