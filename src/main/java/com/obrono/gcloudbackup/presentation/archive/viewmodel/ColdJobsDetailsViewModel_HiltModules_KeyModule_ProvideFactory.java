/*
 * Wraps KeyModule.provide() in a Factory<Boolean> for the ColdJobsDetailsViewModel key set entry
 * and hands out one shared factory.
 */
package com.obrono.gcloudbackup.presentation.archive.viewmodel;

import dagger.internal.Factory;

public final class ColdJobsDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static ColdJobsDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // Returns the holder's INSTANCE, and since the factory holds no state, one object serves every
    // caller.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ColdJobsDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ColdJobsDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ColdJobsDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
