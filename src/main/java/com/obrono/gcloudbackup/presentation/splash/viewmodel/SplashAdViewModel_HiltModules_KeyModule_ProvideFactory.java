/*
 * Supplies the constant true flag that KeyModule contributes for SplashAdViewModel, through a
 * single shared factory instance.
 */
package com.obrono.gcloudbackup.presentation.splash.viewmodel;

import dagger.internal.Factory;

public final class SplashAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static SplashAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return SplashAdViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM initializes this holder on the first create call, so one factory is built lazily and
   * then reused.
   */
  private static final class InstanceHolder {
    private static final SplashAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new SplashAdViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
