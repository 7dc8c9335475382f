/*
 * Dagger factory for the ad view model's key-set entry. get boxes the boolean from
 * KeyModule.provide, and create returns one stateless instance that the holder class builds on
 * first use.
 */
package com.obrono.gcloudbackup.presentation.data_selection.viewmodel;

import dagger.internal.Factory;

public final class DataSelectionAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DataSelectionAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DataSelectionAdViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final DataSelectionAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DataSelectionAdViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
