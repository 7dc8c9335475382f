/*
 * Supplies the Boolean key-set entry for MessagePreviewAdViewModel to Dagger by delegating both
 * get() and provide() to that view model's KeyModule.provide(), through one shared factory object.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class MessagePreviewAdViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MessagePreviewAdViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MessagePreviewAdViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    /**
     * Created once, on the first create() call that loads this holder class.
     */
    private static final MessagePreviewAdViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MessagePreviewAdViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
