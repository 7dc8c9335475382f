/*
 * Supplies the key-set entry for MessagePreviewViewModel to Dagger: get() boxes the result of
 * KeyModule.provide(), which is always true, and create() hands out one shared factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class MessagePreviewViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessagePreviewViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessagePreviewViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Built once, when create() first loads this holder class.
     */
    private static final MessagePreviewViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessagePreviewViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
