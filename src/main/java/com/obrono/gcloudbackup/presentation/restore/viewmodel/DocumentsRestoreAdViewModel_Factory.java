/*
 * Dagger factory for DocumentsRestoreAdViewModel, whose only dependency is InterstitialAdUtil. The
 * provider is stored at construction. Each get call fetches a value from it and passes it to
 * newInstance, which calls the constructor. create is a static shortcut for the constructor.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes",
    "KotlinInternal",
    "KotlinInternalInJava",
    "cast"
})
public final class DocumentsRestoreAdViewModel_Factory implements Factory<DocumentsRestoreAdViewModel> {
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  public DocumentsRestoreAdViewModel_Factory(Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
  }

  // Builds a new view model on every call. The InterstitialAdUtil it receives is whatever the
  // provider returns at that moment.
  @Override
  public DocumentsRestoreAdViewModel get() {
    return newInstance(interstitialAdUtilProvider.get());
  }

  public static DocumentsRestoreAdViewModel_Factory create(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    return new DocumentsRestoreAdViewModel_Factory(interstitialAdUtilProvider);
  }

  public static DocumentsRestoreAdViewModel newInstance(InterstitialAdUtil interstitialAdUtil) {
    return new DocumentsRestoreAdViewModel(interstitialAdUtil);
  }
}
