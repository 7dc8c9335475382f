/*
 * Supplies the KeyModule boolean through a single shared factory, delegating to KeyModule.provide,
 * which always returns true.
 */
package com.obrono.gcloudbackup.presentation.navigation;

import dagger.internal.Factory;

public final class AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return AppNavigationViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * The holder class defers creating this instance until create first runs, relying on JVM class
     * initialization.
     */
    private static final AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new AppNavigationViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
