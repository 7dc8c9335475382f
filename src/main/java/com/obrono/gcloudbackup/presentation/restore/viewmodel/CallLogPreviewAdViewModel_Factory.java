/*
 * Builds CallLogPreviewAdViewModel instances for Dagger. Each get() takes an InterstitialAdUtil
 * from the stored provider and passes it to newInstance, which calls the ViewModel constructor.
 * create() wraps a provider in a new factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class CallLogPreviewAdViewModel_Factory implements Factory<CallLogPreviewAdViewModel> {
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  public CallLogPreviewAdViewModel_Factory(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
  }

  @Override
  public CallLogPreviewAdViewModel get() {
    // The provider is asked again on every get(), so whether calls share one InterstitialAdUtil
    // depends on how that type is bound, not on this factory.
    return newInstance(interstitialAdUtilProvider.get());
  }

  public static CallLogPreviewAdViewModel_Factory create(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    return new CallLogPreviewAdViewModel_Factory(interstitialAdUtilProvider);
  }

  public static CallLogPreviewAdViewModel newInstance(InterstitialAdUtil interstitialAdUtil) {
    return new CallLogPreviewAdViewModel(interstitialAdUtil);
  }
}
