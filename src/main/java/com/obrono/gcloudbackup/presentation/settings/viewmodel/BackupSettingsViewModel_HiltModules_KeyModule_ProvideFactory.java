/*
 * Serves KeyModule's constant true for BackupSettingsViewModel as a Factory<Boolean>, boxing the
 * value from the static provide().
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import dagger.internal.Factory;

public final class BackupSettingsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BackupSettingsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BackupSettingsViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Lazy holder: the single stateless instance is created when create() first loads this class,
   * and class initialization guarantees that happens once.
   */
  private static final class InstanceHolder {
    private static final BackupSettingsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BackupSettingsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
