/*
 * Returns KeyModule's constant true, boxed to Boolean by get(), for PeopleViewModel's key-set
 * entry.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class PeopleViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  /**
   * Every call returns the same lazily created instance held in InstanceHolder.
   */
  public static PeopleViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  /**
   * Static route to the flag that needs no factory object.
   */
  public static boolean provide() {
    return PeopleViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final PeopleViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new PeopleViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
