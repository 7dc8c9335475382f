/*
 * Exposes the KeyModule flag as a Dagger Factory, so the key-set entry for AIChatViewModel can be
 * supplied like any other binding.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class AIChatViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AIChatViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AIChatViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder once, on the first create call, so a single shared instance
   * exists without explicit locking.
   */
  private static final class InstanceHolder {
    private static final AIChatViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AIChatViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
