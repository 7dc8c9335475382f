/*
 * Exposes NavigationDrawerViewModel's key-module marker to Dagger as a boxed Boolean, always true,
 * through one shared factory.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import dagger.internal.Factory;

public final class NavigationDrawerViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NavigationDrawerViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NavigationDrawerViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the instance is created on the first use of create, and class initialization
   * makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final NavigationDrawerViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NavigationDrawerViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
