/*
 * Builds ContactDetailAdViewModel instances for Dagger. Each get() pulls an InterstitialAdUtil
 * from the stored provider and hands it to newInstance. create() wraps a provider in a new
 * factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

@SuppressWarnings({
    "unchecked",
    "rawtypes"
})
public final class ContactDetailAdViewModel_Factory implements Factory<ContactDetailAdViewModel> {
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  public ContactDetailAdViewModel_Factory(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
  }

  @Override
  public ContactDetailAdViewModel get() {
    // The provider is asked on every get(); whether calls receive the same InterstitialAdUtil
    // depends on that type's binding scope.
    return newInstance(interstitialAdUtilProvider.get());
  }

  public static ContactDetailAdViewModel_Factory create(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    return new ContactDetailAdViewModel_Factory(interstitialAdUtilProvider);
  }

  public static ContactDetailAdViewModel newInstance(InterstitialAdUtil interstitialAdUtil) {
    return new ContactDetailAdViewModel(interstitialAdUtil);
  }
}
