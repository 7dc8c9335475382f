/*
 * Builds EarnFreeSpaceViewModel objects from four dependencies: a get-user-info use case, an
 * add-rewards use case, an earn-free-space cache manager and a network connectivity manager. One
 * Provider is held for each dependency. create wraps the providers. get pulls one value from each
 * provider and hands them to newInstance, which calls the ViewModel constructor in a fixed
 * argument order.
 */
package com.obrono.gcloudbackup.presentation.earn.viewmodel;

import com.obrono.gcloudbackup.data.cache.EarnFreeSpaceCacheManager;
import com.obrono.gcloudbackup.domain.usecase.AddRewardsUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.util.NetworkConnectivityManager;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class EarnFreeSpaceViewModel_Factory implements Factory<EarnFreeSpaceViewModel> {
  /**
   * The providers are resolved on every get call, not once at construction, so a changed binding
   * affects the next ViewModel built.
   */
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<AddRewardsUseCase> addRewardsUseCaseProvider;

  private final Provider<EarnFreeSpaceCacheManager> cacheManagerProvider;

  private final Provider<NetworkConnectivityManager> networkConnectivityManagerProvider;

  public EarnFreeSpaceViewModel_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<AddRewardsUseCase> addRewardsUseCaseProvider,
      Provider<EarnFreeSpaceCacheManager> cacheManagerProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.addRewardsUseCaseProvider = addRewardsUseCaseProvider;
    this.cacheManagerProvider = cacheManagerProvider;
    this.networkConnectivityManagerProvider = networkConnectivityManagerProvider;
  }

  @Override
  public EarnFreeSpaceViewModel get() {
    // Arguments must follow the constructor's order: user-info use case, rewards use case, cache
    // manager, connectivity manager. Swapping two arguments of different types would not compile,
    // so the order is checked only by type. Each call returns a new ViewModel.
    return newInstance(getUserInfoUseCaseProvider.get(), addRewardsUseCaseProvider.get(), cacheManagerProvider.get(), networkConnectivityManagerProvider.get());
  }

  public static EarnFreeSpaceViewModel_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<AddRewardsUseCase> addRewardsUseCaseProvider,
      Provider<EarnFreeSpaceCacheManager> cacheManagerProvider,
      Provider<NetworkConnectivityManager> networkConnectivityManagerProvider) {
    return new EarnFreeSpaceViewModel_Factory(getUserInfoUseCaseProvider, addRewardsUseCaseProvider, cacheManagerProvider, networkConnectivityManagerProvider);
  }

  /**
   * Builds the ViewModel directly from given values, with no providers involved.
   */
  public static EarnFreeSpaceViewModel newInstance(GetUserInfoUseCase getUserInfoUseCase,
      AddRewardsUseCase addRewardsUseCase, EarnFreeSpaceCacheManager cacheManager,
      NetworkConnectivityManager networkConnectivityManager) {
    return new EarnFreeSpaceViewModel(getUserInfoUseCase, addRewardsUseCase, cacheManager, networkConnectivityManager);
  }
}
