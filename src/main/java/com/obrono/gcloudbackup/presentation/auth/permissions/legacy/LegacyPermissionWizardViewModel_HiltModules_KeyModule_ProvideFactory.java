/*
 * Gives Dagger KeyModule's constant true through a Factory<Boolean>. get() and the static
 * provide() both end in KeyModule.provide(). create() returns one shared, lazily built instance.
 */
package com.obrono.gcloudbackup.presentation.auth.permissions.legacy;

import dagger.internal.Factory;

public final class LegacyPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static LegacyPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no fields, so a single instance is enough for every caller.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return LegacyPermissionWizardViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * INSTANCE is created when this holder class first initializes, on the first create() call. JVM
   * class initialization keeps that creation thread-safe.
   */
  private static final class InstanceHolder {
    private static final LegacyPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new LegacyPermissionWizardViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
