/*
 * Exposes the KeyModule flag through one shared factory: create returns the same instance each
 * time, and get boxes the boolean that provide reads from KeyModule.provide, which is always true.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class SelectThumbnailViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SelectThumbnailViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SelectThumbnailViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder class once, on the first create call, so INSTANCE is built
   * lazily and then reused.
   */
  private static final class InstanceHolder {
    private static final SelectThumbnailViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SelectThumbnailViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
