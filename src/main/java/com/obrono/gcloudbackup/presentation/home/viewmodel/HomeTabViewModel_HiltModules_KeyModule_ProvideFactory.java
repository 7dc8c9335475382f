/*
 * Supplies the true marker from HomeTabViewModel's key module to Dagger as a boxed Boolean,
 * through one shared factory instance.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import dagger.internal.Factory;

public final class HomeTabViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static HomeTabViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return HomeTabViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single instance is built on the first call to create, and class
   * initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final HomeTabViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new HomeTabViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
