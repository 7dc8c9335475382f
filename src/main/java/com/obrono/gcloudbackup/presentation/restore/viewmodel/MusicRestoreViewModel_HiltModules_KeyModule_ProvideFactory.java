/*
 * Hands out one shared factory whose get returns, boxed as a Boolean, the value of the
 * MusicRestoreViewModel key module's static provide method, so that the module's key-set entry can
 * be read through the Factory interface.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

public final class MusicRestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static MusicRestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return MusicRestoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder class defers building the single instance until create first touches INSTANCE, and
   * JVM class initialization makes that creation happen only once.
   */
  private static final class InstanceHolder {
    private static final MusicRestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new MusicRestoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
