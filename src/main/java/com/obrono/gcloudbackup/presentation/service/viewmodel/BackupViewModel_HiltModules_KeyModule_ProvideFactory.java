/*
 * Serves the BackupViewModel key module's boolean through one shared factory: create returns the
 * lazily built singleton, and get boxes the result of the module's static provide, which is always
 * true.
 */
package com.obrono.gcloudbackup.presentation.service.viewmodel;

import dagger.internal.Factory;

public final class BackupViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static BackupViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return BackupViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder delays building the single instance until create first reads INSTANCE, and JVM
   * class initialization runs that creation only once.
   */
  private static final class InstanceHolder {
    private static final BackupViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new BackupViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
