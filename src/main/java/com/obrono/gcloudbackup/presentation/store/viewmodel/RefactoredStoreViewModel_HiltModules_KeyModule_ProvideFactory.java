/*
 * Serves KeyModule's constant true flag for RefactoredStoreViewModel as a factory, sharing one
 * instance among all create callers.
 */
package com.obrono.gcloudbackup.presentation.store.viewmodel;

import dagger.internal.Factory;

public final class RefactoredStoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static RefactoredStoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return RefactoredStoreViewModel_HiltModules.KeyModule.provide();
  }

  /**
   * The holder defers building that instance until create is first called, and the JVM builds it
   * only once.
   */
  private static final class InstanceHolder {
    private static final RefactoredStoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new RefactoredStoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
