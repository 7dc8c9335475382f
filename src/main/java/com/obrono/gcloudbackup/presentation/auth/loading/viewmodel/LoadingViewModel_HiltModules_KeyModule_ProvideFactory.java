/*
 * Provides LoadingViewModel's key-set value through one shared, stateless factory. get and provide
 * both forward to KeyModule.provide and return true.
 */
package com.obrono.gcloudbackup.presentation.auth.loading.viewmodel;

import dagger.internal.Factory;

public final class LoadingViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LoadingViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the shared holder instance rather than a new object.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LoadingViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder class initialized by the JVM on first access, giving one thread-safe instance without
   * locking.
   */
  private static final class InstanceHolder {
    private static final LoadingViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LoadingViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
