/*
 * Exposes KeyModule's constant true to Dagger as a Factory<Boolean>. get() goes through the static
 * provide(), which calls KeyModule.provide(). create() hands out one shared instance.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions;

import dagger.internal.Factory;

public final class PermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static PermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory has no state, so the single cached instance serves all callers.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return PermissionWizardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class is initialized on the first create() call, so INSTANCE is built lazily and
   * thread-safely by the JVM.
   */
  private static final class InstanceHolder {
    private static final PermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
