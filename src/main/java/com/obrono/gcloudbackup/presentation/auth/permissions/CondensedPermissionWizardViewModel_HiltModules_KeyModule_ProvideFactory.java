/*
 * Hands the constant from KeyModule.provide() to Dagger as a Factory<Boolean>. Both get() and the
 * static provide() end in that single call. create() always returns one shared instance.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import dagger.internal.Factory;

public final class CondensedPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static CondensedPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory create()
      {
    // The factory has no fields, so one instance can serve every caller.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return CondensedPermissionWizardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The JVM builds INSTANCE on the first create() call. Class initialization makes this
   * thread-safe without explicit locking.
   */
  private static final class InstanceHolder {
    private static final CondensedPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new CondensedPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
