/*
 * Serves the true value that KeyModule contributes, through one shared factory.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import dagger.internal.Factory;

public final class FamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static FamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The holder's static field is initialized once, on first access, so every create call returns
    // the same factory.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return FamilyPlanViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final FamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new FamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
