/*
 * Supplies the key-set marker for PermissionManagementViewModel through one shared factory
 * instance, and get() boxes the result of KeyModule.provide(), which is always true.
 */
package com.obrono.gcloudbackup.presentation.settings.viewmodel;

import dagger.internal.Factory;

public final class PermissionManagementViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PermissionManagementViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PermissionManagementViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: INSTANCE is built on the first create() call, and JVM class initialization makes
   * it happen exactly once.
   */
  private static final class InstanceHolder {
    private static final PermissionManagementViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PermissionManagementViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
