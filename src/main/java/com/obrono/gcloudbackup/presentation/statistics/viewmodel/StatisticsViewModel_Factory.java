/*
 * Builds StatisticsViewModel instances for dependency injection. get pulls a GetUserInfoUseCase
 * and a StatisticsCacheManager from their providers and hands them to the constructor through
 * newInstance.
 */
package com.obrono.gcloudbackup.presentation.statistics.viewmodel;

import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class StatisticsViewModel_Factory implements Factory<StatisticsViewModel> {
  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  /**
   * Read on every get call. Whether view models share one cache manager depends on how this
   * provider is scoped.
   */
  private final Provider<StatisticsCacheManager> cacheManagerProvider;

  public StatisticsViewModel_Factory(Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<StatisticsCacheManager> cacheManagerProvider) {
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.cacheManagerProvider = cacheManagerProvider;
  }

  @Override
  public StatisticsViewModel get() {
    // Nothing is cached here, so two get calls produce two separate view models.
    return newInstance(getUserInfoUseCaseProvider.get(), cacheManagerProvider.get());
  }

  public static StatisticsViewModel_Factory create(
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<StatisticsCacheManager> cacheManagerProvider) {
    return new StatisticsViewModel_Factory(getUserInfoUseCaseProvider, cacheManagerProvider);
  }

  public static StatisticsViewModel newInstance(GetUserInfoUseCase getUserInfoUseCase,
      StatisticsCacheManager cacheManager) {
    return new StatisticsViewModel(getUserInfoUseCase, cacheManager);
  }
}
