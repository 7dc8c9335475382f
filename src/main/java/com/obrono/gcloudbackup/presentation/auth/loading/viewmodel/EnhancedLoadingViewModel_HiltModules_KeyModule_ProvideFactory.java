/*
 * Supplies KeyModule's key-set entry for EnhancedLoadingViewModel through one shared factory.
 * create returns a single lazily built instance. get and the static provide both delegate to
 * KeyModule.provide, so every call yields true.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import dagger.internal.Factory;

public final class EnhancedLoadingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EnhancedLoadingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Every caller gets the same instance, which is fine because the factory has no fields.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EnhancedLoadingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this nested class on its first use, so INSTANCE is created once, on
   * demand, and thread-safely without explicit locking.
   */
  private static final class InstanceHolder {
    private static final EnhancedLoadingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EnhancedLoadingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
