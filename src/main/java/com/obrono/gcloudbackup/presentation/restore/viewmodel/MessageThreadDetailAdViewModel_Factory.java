/*
 * Builds MessageThreadDetailAdViewModel objects for Dagger from a single InterstitialAdUtil
 * provider. get() fetches the dependency and passes it to newInstance, which calls the
 * constructor, while create() wraps a provider in a new factory.
 */
package com.obrono.gcloudbackup.presentation.restore.viewmodel;

import com.obrono.gcloudbackup.util.InterstitialAdUtil;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MessageThreadDetailAdViewModel_Factory implements Factory<MessageThreadDetailAdViewModel> {
  private final Provider<InterstitialAdUtil> interstitialAdUtilProvider;

  public MessageThreadDetailAdViewModel_Factory(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    this.interstitialAdUtilProvider = interstitialAdUtilProvider;
  }

  @Override
  public MessageThreadDetailAdViewModel get() {
    // The provider is queried on each call, and each call returns a new view model.
    return newInstance(interstitialAdUtilProvider.get());
  }

  public static MessageThreadDetailAdViewModel_Factory create(
      Provider<InterstitialAdUtil> interstitialAdUtilProvider) {
    return new MessageThreadDetailAdViewModel_Factory(interstitialAdUtilProvider);
  }

  public static MessageThreadDetailAdViewModel newInstance(InterstitialAdUtil interstitialAdUtil) {
    return new MessageThreadDetailAdViewModel(interstitialAdUtil);
  }
}
