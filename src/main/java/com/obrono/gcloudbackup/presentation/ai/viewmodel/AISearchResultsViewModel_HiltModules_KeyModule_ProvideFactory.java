/*
 * Serves the KeyModule flag for AISearchResultsViewModel through a Dagger Factory whose get boxes
 * the boolean; create always returns the same instance.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class AISearchResultsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AISearchResultsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AISearchResultsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder only on the first create call, giving lazy, once-only
   * construction of the shared instance.
   */
  private static final class InstanceHolder {
    private static final AISearchResultsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AISearchResultsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
