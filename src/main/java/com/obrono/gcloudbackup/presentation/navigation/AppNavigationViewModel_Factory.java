/*
 * Builds AppNavigationViewModel instances for dependency injection by resolving the four stored
 * providers and handing their results to the view model's constructor. create wraps a set of
 * providers in a new factory, and get resolves them on each call. newInstance is the direct
 * constructor path that get uses, and callers that already hold the dependencies can call it too.
 */
package com.obrono.gcloudbackup.presentation.navigation;

import com.obrono.gcloudbackup.domain.repository.AuthRepository;
import com.obrono.gcloudbackup.domain.usecase.preferences.GetPreferenceUseCase;
import com.obrono.gcloudbackup.domain.usecase.user.GetUserInfoUseCase;
import com.obrono.gcloudbackup.util.LogHelper;

import dagger.internal.Factory;

import javax.inject.Provider;

public final class AppNavigationViewModel_Factory implements Factory<AppNavigationViewModel> {
  /**
   * Each field keeps its provider unresolved, so dependencies are fetched each time get runs
   * rather than when the factory is built.
   */
  private final Provider<LogHelper> logHelperProvider;

  private final Provider<AuthRepository> authRepositoryProvider;

  private final Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider;

  private final Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider;

  public AppNavigationViewModel_Factory(Provider<LogHelper> logHelperProvider,
      Provider<AuthRepository> authRepositoryProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider) {
    this.logHelperProvider = logHelperProvider;
    this.authRepositoryProvider = authRepositoryProvider;
    this.getPreferenceUseCaseProvider = getPreferenceUseCaseProvider;
    this.getUserInfoUseCaseProvider = getUserInfoUseCaseProvider;
  }

  @Override
  public AppNavigationViewModel get() {
    // Java evaluates arguments left to right, so the providers are queried in this order; if one
    // throws, the later ones are not queried and no view model is built.
    return newInstance(logHelperProvider.get(), authRepositoryProvider.get(), getPreferenceUseCaseProvider.get(), getUserInfoUseCaseProvider.get());
  }

  public static AppNavigationViewModel_Factory create(
      Provider<LogHelper> logHelperProvider, Provider<AuthRepository> authRepositoryProvider,
      Provider<GetPreferenceUseCase> getPreferenceUseCaseProvider,
      Provider<GetUserInfoUseCase> getUserInfoUseCaseProvider) {
    return new AppNavigationViewModel_Factory(logHelperProvider, authRepositoryProvider, getPreferenceUseCaseProvider, getUserInfoUseCaseProvider);
  }

  public static AppNavigationViewModel newInstance(LogHelper logHelper,
      AuthRepository authRepository, GetPreferenceUseCase getPreferenceUseCase,
      GetUserInfoUseCase getUserInfoUseCase) {
    return new AppNavigationViewModel(logHelper, authRepository, getPreferenceUseCase, getUserInfoUseCase);
  }
}
