/*
 * Exposes KeyModule's constant true flag for StatisticsViewModel as a factory, with one shared
 * instance handed out by create.
 */
package com.obrono.gcloudbackup.presentation.statistics.viewmodel;

import dagger.internal.Factory;

public final class StatisticsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static StatisticsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return StatisticsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built once, when create first touches the holder class, then returned on every later call.
     */
    private static final StatisticsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new StatisticsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
