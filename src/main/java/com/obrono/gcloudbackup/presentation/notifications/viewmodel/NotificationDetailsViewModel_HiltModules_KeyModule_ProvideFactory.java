/*
 * Wraps KeyModule.provide as a Dagger factory for NotificationDetailsViewModel's key-set entry,
 * whose value is always true.
 */
package com.obrono.gcloudbackup.presentation.notifications.viewmodel;

import dagger.internal.Factory;

public final class NotificationDetailsViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static NotificationDetailsViewModel_HiltModules_KeyModule_ProvideFactory create() {
    // The factory holds no state, so one instance in the nested holder is shared by every caller,
    // and the holder class is loaded only on the first create() call.
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return NotificationDetailsViewModel_HiltModules.KeyModule.provide();
  }

  private static final class InstanceHolder {
    private static final NotificationDetailsViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new NotificationDetailsViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
