/*
 * Wraps the KeyModule flag in one shared factory: create returns the same instance each time, and
 * get boxes the always-true boolean from KeyModule.provide.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class UnmergeFacesViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static UnmergeFacesViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return UnmergeFacesViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so the shared instance is
   * created lazily.
   */
  private static final class InstanceHolder {
    private static final UnmergeFacesViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new UnmergeFacesViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
