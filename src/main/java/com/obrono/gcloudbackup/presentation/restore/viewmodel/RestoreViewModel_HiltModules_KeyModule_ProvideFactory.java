/*
 * Serves the RestoreViewModel key module's boolean through one shared factory: create returns the
 * lazily built singleton, and get boxes the result of the module's static provide, which is always
 * true.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class RestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RestoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Class loading of this holder is deferred until create reads INSTANCE, so the factory is built
   * once and only when first needed.
   */
  private static final class InstanceHolder {
    private static final RestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RestoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
