/*
 * Dagger factory for the DocumentsRestoreViewModel key-set marker. get and the static provide both
 * delegate to KeyModule.provide, giving true.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import dagger.internal.Factory;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DocumentsRestoreViewModel_HiltModules_KeyModule_ProvideFactory implements Factory<Boolean> {
  @Override
  public Boolean get() {
    return provide();
  }

  public static DocumentsRestoreViewModel_HiltModules_KeyModule_ProvideFactory create() {
    return InstanceHolder.INSTANCE;
  }

  public static boolean provide() {
    return DocumentsRestoreViewModel_HiltModules.KeyModule.provide();
  }

  // Single shared instance of the stateless factory, created on first access through create.
  private static final class InstanceHolder {
    private static final DocumentsRestoreViewModel_HiltModules_KeyModule_ProvideFactory INSTANCE = new DocumentsRestoreViewModel_HiltModules_KeyModule_ProvideFactory();
  }
}
