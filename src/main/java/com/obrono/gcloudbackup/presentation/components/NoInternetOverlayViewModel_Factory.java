/*
 * Builds NoInternetOverlayViewModel for Dagger from one NetworkConnectivityManager provider. The
 * provider stays unresolved until get(), which passes its result to newInstance, so every call
 * constructs a separate view model.
 */
package com.obrono.gcloudbackup.presentation.components;

import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoInternetOverlayViewModel_Factory implements Factory<NoInternetOverlayViewModel> {
  private final Provider<NetworkConnectivityManager> connectivityManagerProvider;

  public NoInternetOverlayViewModel_Factory(
      Provider<NetworkConnectivityManager> connectivityManagerProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
  }

  @Override
  public NoInternetOverlayViewModel get() {
    // Resolving here rather than in the constructor means the connectivity manager is obtained
    // only when a view model is requested.
    return newInstance(connectivityManagerProvider.get());
  }

  public static NoInternetOverlayViewModel_Factory create(
      Provider<NetworkConnectivityManager> connectivityManagerProvider) {
    return new NoInternetOverlayViewModel_Factory(connectivityManagerProvider);
  }

  public static NoInternetOverlayViewModel newInstance(
      NetworkConnectivityManager connectivityManager) {
    return new NoInternetOverlayViewModel(connectivityManager);
  }
}
