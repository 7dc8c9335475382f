/*
 * Supplies the key-set entry for MessageThreadDetailAdViewModel to Dagger: get() boxes
 * KeyModule.provide(), which is always true, and create() returns one shared factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class MessageThreadDetailAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessageThreadDetailAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessageThreadDetailAdViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built once, the first time create() loads this holder class.
     */
    private static final MessageThreadDetailAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessageThreadDetailAdViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
