/*
 * Builds ContactPreviewAdViewModel instances for Dagger. Each get() fetches an InterstitialAdUtil
 * from the stored provider and passes it to newInstance, which calls the constructor. create()
 * wraps a provider in a new factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactPreviewAdViewModel_Factory implements Factory<ContactPreviewAdViewModel> {
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  public ContactPreviewAdViewModel_Factory(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
  }

  @Override
  public ContactPreviewAdViewModel get() {
    // Because the provider is queried on each call, the InterstitialAdUtil may be shared or fresh,
    // depending on how it is bound elsewhere.
    return newInstance(interstitialAdUtilProvider.get());
  }

  public static ContactPreviewAdViewModel_Factory create(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    return new ContactPreviewAdViewModel_Factory(interstitialAdUtilProvider);
  }

  public static ContactPreviewAdViewModel newInstance(InterstitialAdUtil interstitialAdUtil) {
    return new ContactPreviewAdViewModel(interstitialAdUtil);
  }
}
