/*
 * Supplies the constant true key-set marker for SharedLinksViewModel. get boxes the value of
 * provide, which delegates to KeyModule.provide.
 */
package com.obrono.gcloudbackup.presentation.sharedlinks.viewmodel;

import dagger.internal.Factory;

public final class SharedLinksViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SharedLinksViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SharedLinksViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized the first time INSTANCE is read, so create builds the one
   * shared factory lazily, and only once, under the JVM's class-initialization guarantee.
   */
  private static final class InstanceHolder {
    private static final SharedLinksViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SharedLinksViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
