/*
 * Creates MainActivityViewModel objects for Dagger from a CacheAwareNavigator Provider and an
 * UpdateManager Provider. get() asks each Provider once and passes the results to newInstance,
 * which calls the view model's constructor.
 */
package com.obrono.gcloudbackup.presentation;

import com.obrono.gcloudbackup.domain.usecase.update.UpdateManager;
import com.obrono.gcloudbackup.presentation.navigation.CacheAwareNavigator;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class MainActivityViewModel_Factory implements Factory<MainActivityViewModel> {
  private final Provider<CacheAwareNavigator> cacheAwareNavigatorProvider;

  private final Provider<UpdateManager> updateManagerProvider;

  public MainActivityViewModel_Factory(Provider<CacheAwareNavigator> cacheAwareNavigatorProvider,
      Provider<UpdateManager> updateManagerProvider) {
    this.cacheAwareNavigatorProvider = cacheAwareNavigatorProvider;
    this.updateManagerProvider = updateManagerProvider;
  }

  /**
   * Every call yields a separate view model, and the navigator is obtained before the update
   * manager.
   */
  @Override
  public MainActivityViewModel get() {
    return newInstance(cacheAwareNavigatorProvider.get(), updateManagerProvider.get());
  }

  /**
   * Only stores the two Providers; no dependency is requested until get() runs.
   */
  public static MainActivityViewModel_Factory create(
      Provider<CacheAwareNavigator> cacheAwareNavigatorProvider,
      Provider<UpdateManager> updateManagerProvider) {
    return new MainActivityViewModel_Factory(cacheAwareNavigatorProvider, updateManagerProvider);
  }

  public static MainActivityViewModel newInstance(CacheAwareNavigator cacheAwareNavigator,
      UpdateManager updateManager) {
    return new MainActivityViewModel(cacheAwareNavigator, updateManager);
  }
}
