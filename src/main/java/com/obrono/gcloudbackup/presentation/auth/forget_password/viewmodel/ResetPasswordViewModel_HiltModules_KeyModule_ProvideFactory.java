/*
 * Supplies the ResetPasswordViewModel key set marker as a Dagger Factory<Boolean>, delegating to
 * KeyModule.provide() and sharing one instance.
 */
package com.obrono.gcloudbackup.presentation.auth.forget_password.viewmodel;

import dagger.internal.Factory;

public final class ResetPasswordViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    // Autoboxing turns the primitive result of provide() into the cached Boolean.TRUE on every
    // call.
    return provide();
  }

  public static ResetPasswordViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return ResetPasswordViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final ResetPasswordViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new ResetPasswordViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
