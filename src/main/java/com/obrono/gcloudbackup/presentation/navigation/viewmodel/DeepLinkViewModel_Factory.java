/*
 * Creates DeepLinkViewModel instances from a single LogHelper provider: get resolves the provider
 * on each call and passes the result to newInstance, which constructs a new view model every time,
 * while create wraps a provider in a new factory.
 */
package com.obrono.gcloudbackup.presentation.navigation.viewmodel;

import com.obrono.gcloudbackup.util.LogHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class DeepLinkViewModel_Factory implements Factory<DeepLinkViewModel> {
  private final Provider<LogHelper> logHelperProvider;

  public DeepLinkViewModel_Factory(Provider<LogHelper> logHelperProvider) {
    this.logHelperProvider = logHelperProvider;
  }

  @Override
  public DeepLinkViewModel get() {
    return newInstance(logHelperProvider.get());
  }

  public static DeepLinkViewModel_Factory create(Provider<LogHelper> logHelperProvider) {
    return new DeepLinkViewModel_Factory(logHelperProvider);
  }

  public static DeepLinkViewModel newInstance(LogHelper logHelper) {
    return new DeepLinkViewModel(logHelper);
  }
}
