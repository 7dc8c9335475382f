/*
 * Builds HomeBottomNavOverlayViewModel instances from three providers: a network connectivity
 * manager, a statistics cache manager and a store cache manager. The constructor stores the
 * providers. get() resolves all three on each call and passes them to newInstance, which calls the
 * view model constructor, so every call yields a new view model.
 */
package com.obrono.gcloudbackup.presentation.home.viewmodel;

import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager;
import com.obrono.gcloudbackup.data.cache.StoreCacheManager;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class HomeBottomNavOverlayViewModel_Factory implements Factory<HomeBottomNavOverlayViewModel> {
  private final Provider<NetworkConnectivityManager> connectivityManagerProvider;

  private final Provider<StatisticsCacheManager> statisticsCacheManagerProvider;

  private final Provider<StoreCacheManager> storeCacheManagerProvider;

  /**
   * Stores the providers without calling them, so constructing the factory resolves nothing.
   */
  public HomeBottomNavOverlayViewModel_Factory(
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider) {
    this.connectivityManagerProvider = connectivityManagerProvider;
    this.statisticsCacheManagerProvider = statisticsCacheManagerProvider;
    this.storeCacheManagerProvider = storeCacheManagerProvider;
  }

  @Override
  public HomeBottomNavOverlayViewModel get() {
    // Resolves the three providers in order and passes them by position to match newInstance; if a
    // provider throws, no view model is built.
    return newInstance(connectivityManagerProvider.get(), statisticsCacheManagerProvider.get(), storeCacheManagerProvider.get());
  }

  /**
   * Returns a new factory on each call from the same three providers.
   */
  public static HomeBottomNavOverlayViewModel_Factory create(
      Provider<NetworkConnectivityManager> connectivityManagerProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<StoreCacheManager> storeCacheManagerProvider) {
    return new HomeBottomNavOverlayViewModel_Factory(connectivityManagerProvider, statisticsCacheManagerProvider, storeCacheManagerProvider);
  }

  /**
   * Lets a caller that already holds the three instances build the view model without going
   * through the providers.
   */
  public static HomeBottomNavOverlayViewModel newInstance(
      NetworkConnectivityManager connectivityManager,
      StatisticsCacheManager statisticsCacheManager, StoreCacheManager storeCacheManager) {
    return new HomeBottomNavOverlayViewModel(connectivityManager, statisticsCacheManager, storeCacheManager);
  }
}
