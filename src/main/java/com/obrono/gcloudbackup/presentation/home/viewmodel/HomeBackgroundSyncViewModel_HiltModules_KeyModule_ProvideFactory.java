/*
 * Serves KeyModule's boolean map entry as a Dagger Factory. create returns one shared instance,
 * and get goes through provide to KeyModule.provide, so the value is always true.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import dagger.internal.Factory;

public final class HomeBackgroundSyncViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeBackgroundSyncViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeBackgroundSyncViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialised only when create first reads INSTANCE, so JVM class
   * initialisation builds the single factory lazily and once.
   */
  private static final class InstanceHolder {
    private static final HomeBackgroundSyncViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeBackgroundSyncViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
