/*
 * Builds JoinFamilyPlanViewModel objects from six dependencies: use cases that look up a family
 * plan by referral code, join a plan, read user info and read a preference, plus a statistics
 * cache manager and a user-info cache repository. One Provider is held for each dependency. create
 * wraps the providers. get pulls one value from each and passes all six to newInstance, which
 * calls the ViewModel constructor.
 */
package com.obrono.gcloudbackup.presentation.familyplan.viewmodel;

import com.obrono.gcloudbackup.data.cache.StatisticsCacheManager;
import com.obrono.gcloudbackup.domain.repository.UserInfoCacheRepository;
import com.obrono.gcloudbackup.domain.usecase.familyplan.GetFamilyPlanByReferralCodeUseCase;
import com.obrono.gcloudbackup.domain.usecase.familyplan.JoinFamilyPlanUseCase;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class JoinFamilyPlanViewModel_Factory implements Factory<JoinFamilyPlanViewModel> {
  /**
   * Six providers are held, one for each constructor argument. Each one is asked again on every
   * get call, so what each call returns is up to that provider.
   */
  private final Provider<GetFamilyPlanByReferralCodeUseCase> getFamilyPlanByReferralCodeUseCaseProvider;

  private final Provider<JoinFamilyPlanUseCase> joinFamilyPlanUseCaseProvider;

  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<StatisticsCacheManager> statisticsCacheManagerProvider;

  private final Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider;

  /**
   * The constructor only stores the providers. No dependency is fetched or checked until get runs.
   */
  public JoinFamilyPlanViewModel_Factory(
      Provider<GetFamilyPlanByReferralCodeUseCase> getFamilyPlanByReferralCodeUseCaseProvider,
      Provider<JoinFamilyPlanUseCase> joinFamilyPlanUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider) {
    this.getFamilyPlanByReferralCodeUseCaseProvider = getFamilyPlanByReferralCodeUseCaseProvider;
    this.joinFamilyPlanUseCaseProvider = joinFamilyPlanUseCaseProvider;
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.statisticsCacheManagerProvider = statisticsCacheManagerProvider;
    this.userInfoCacheRepositoryProvider = userInfoCacheRepositoryProvider;
  }

  @Override
  public JoinFamilyPlanViewModel get() {
    // Providers are read left to right in the constructor's order: referral-code lookup, join,
    // user info, preference, statistics cache, user-info cache repository. Because the six types
    // all differ, a wrong order fails to compile instead of passing a mismatched object. Each call
    // returns a new ViewModel.
    return newInstance(getFamilyPlanByReferralCodeUseCaseProvider.get(), joinFamilyPlanUseCaseProvider.get(), getUserInfoUseCaseProvider.get(), getPreferenceUseCaseProvider.get(), statisticsCacheManagerProvider.get(), userInfoCacheRepositoryProvider.get());
  }

  /**
   * Static entry point that wraps the six providers in a new factory. It is the same as calling
   * the constructor.
   */
  public static JoinFamilyPlanViewModel_Factory create(
      Provider<GetFamilyPlanByReferralCodeUseCase> getFamilyPlanByReferralCodeUseCaseProvider,
      Provider<JoinFamilyPlanUseCase> joinFamilyPlanUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<StatisticsCacheManager> statisticsCacheManagerProvider,
      Provider<UserInfoCacheRepository> userInfoCacheRepositoryProvider) {
    return new JoinFamilyPlanViewModel_Factory(getFamilyPlanByReferralCodeUseCaseProvider, joinFamilyPlanUseCaseProvider, getUserInfoUseCaseProvider, getPreferenceUseCaseProvider, statisticsCacheManagerProvider, userInfoCacheRepositoryProvider);
  }

  /**
   * Builds the ViewModel from already-resolved values, with no providers involved.
   */
  public static JoinFamilyPlanViewModel newInstance(
      GetFamilyPlanByReferralCodeUseCase getFamilyPlanByReferralCodeUseCase,
      JoinFamilyPlanUseCase joinFamilyPlanUseCase, GetUserInfoUseCase getUserInfoUseCase,
      GetPreferenceUseCase getPreferenceUseCase, StatisticsCacheManager statisticsCacheManager,
      UserInfoCacheRepository userInfoCacheRepository) {
    return new JoinFamilyPlanViewModel(getFamilyPlanByReferralCodeUseCase, joinFamilyPlanUseCase, getUserInfoUseCase, getPreferenceUseCase, statisticsCacheManager, userInfoCacheRepository);
  }
}
