/*
 * Serves the true value that KeyModule contributes, through a single shared factory instance.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import dagger.internal.Factory;

public final class JoinFamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static JoinFamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // InstanceHolder is initialized on first access, so INSTANCE is created once and shared by
    // every create call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return JoinFamilyPlanViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final JoinFamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new JoinFamilyPlanViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
