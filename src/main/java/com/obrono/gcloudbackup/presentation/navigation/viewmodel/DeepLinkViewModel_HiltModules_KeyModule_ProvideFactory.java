/*
 * Exposes the DeepLinkViewModel key-set boolean through one shared factory instance; get boxes the
 * true returned by KeyModule.provide into a Boolean.
 */
package com.obrono.gcloudbackup.presentation.navigation.viewmodel;

import dagger.internal.Factory;

public final class DeepLinkViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DeepLinkViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DeepLinkViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created lazily on the first create call through JVM holder-class initialization, and shared
     * by every later call.
     */
    private static final DeepLinkViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DeepLinkViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
