/*
 * Supplies the key-set flag from KeyModule.provide as a boxed Boolean, which is always true.
 */
package com.obrono.gcloudbackup.presentation.ai.viewmodel;

import dagger.internal.Factory;

public final class EditPersonViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static EditPersonViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return EditPersonViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * Holder idiom: the single instance is built on the first call to create, and class
   * initialization makes that thread-safe.
   */
  private static final class InstanceHolder {
    private static final EditPersonViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new EditPersonViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
