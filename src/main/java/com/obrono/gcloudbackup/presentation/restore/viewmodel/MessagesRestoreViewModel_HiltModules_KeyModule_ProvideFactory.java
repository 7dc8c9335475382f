/*
 * Supplies the key-set entry for MessagesRestoreViewModel to Dagger: get() boxes the result of
 * KeyModule.provide(), which is always true, and create() returns one shared factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class MessagesRestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessagesRestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessagesRestoreViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created once, on the first create() call that loads this holder class.
     */
    private static final MessagesRestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessagesRestoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
