/*
 * Builds SplashAdViewModel instances for dependency injection by pulling an AdMobManager and an
 * AuthRepository from their providers and passing them to the constructor.
 */
package com.obrono.gcloudbackup.presentation.splash.viewmodel;

import com.obrono.gcloudbackup.application.AdMobManager;
import com.obrono.gcloudbackup.domain.repository.AuthRepository;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class SplashAdViewModel_Factory implements Factory<SplashAdViewModel> {
  /**
   * Queried on every get call, so each new view model receives whatever instance this provider
   * hands out at that moment.
   */
  private final Provider<AdMobManager> adMobManagerProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  public SplashAdViewModel_Factory(Provider<AdMobManager> adMobManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    this.adMobManagerProvider = adMobManagerProvider;
    this.authRepositoryProvider = authRepositoryProvider;
  }

  @Override
  public SplashAdViewModel get() {
    // Both providers are resolved in constructor order. Nothing is cached, so each call yields a
    // new view model.
    return newInstance(adMobManagerProvider.get(), authRepositoryProvider.get());
  }

  public static SplashAdViewModel_Factory create(Provider<AdMobManager> adMobManagerProvider,
      Provider<AuthRepository> authRepositoryProvider) {
    return new SplashAdViewModel_Factory(adMobManagerProvider, authRepositoryProvider);
  }

  public static SplashAdViewModel newInstance(AdMobManager adMobManager,
      AuthRepository authRepository) {
    return new SplashAdViewModel(adMobManager, authRepository);
  }
}
