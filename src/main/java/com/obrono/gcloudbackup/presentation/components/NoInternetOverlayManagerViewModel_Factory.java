/*
 * Builds NoInternetOverlayManagerViewModel for Dagger from providers of the network connectivity
 * manager and the statistics and store cache managers. The providers are only stored at
 * construction. get() resolves all three and passes them to newInstance, which calls the view
 * model's constructor, so each get() produces a new view model.
 */
package com.obrono.gcloudbackup.presentation.components;

import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager;
import com.obrono.gcloudbackup.data.cache.StoreCacheManager;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class NoInternetOverlayManagerViewModel_Factory implements Factory<NoInternetOverlayManagerViewModel> {
  /**
   * Named connectivityManagerProvider but typed NetworkConnectivityManager. It supplies the view
   * model's first argument, ahead of the two cache managers.
   */
  private final Provider<NetworkConnectivityManager> connectivityManagerProvider;

  private final Provider<StatisticsCacheManager> statisticsCacheManagerProvider;

  private final Provider<StoreCacheManager> storeCacheManagerProvider;

  public NoInternetOverlayManagerViewModel_Factory(
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.statisticsCacheManagerProvider = statisticsCacheManagerProvider;
    this.storeCacheManagerProvider = storeCacheManagerProvider;
  }

  @Override
  public NoInternetOverlayManagerViewModel get() {
    // Resolution order matches newInstance's parameters: connectivity first, then the statistics
    // cache, then the store cache.
    return newInstance(connectivityManagerProvider.get(), statisticsCacheManagerProvider.get(), storeCacheManagerProvider.get());
  }

  public static NoInternetOverlayManagerViewModel_Factory create(
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider) {
    return new NoInternetOverlayManagerViewModel_Factory(connectivityManagerProvider, statisticsCacheManagerProvider, storeCacheManagerProvider);
  }

  public static NoInternetOverlayManagerViewModel newInstance(
      NetworkConnectivityManager connectivityManager,
      StatisticsCacheManager statisticsCacheManager, StoreCacheManager storeCacheManager) {
    // Usable directly with ready-made dependencies. get() ends here as well.
    return new NoInternetOverlayManagerViewModel(connectivityManager, statisticsCacheManager, storeCacheManager);
  }
}
